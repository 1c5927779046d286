/*
 * Binds one tempo option card per list entry and skips any entry that is not a TempoConfig. The
 * entry's numeric type picks one of three layouts: a single fast title with a prefix, the same
 * with another prefix, or a fast and a slow title shown together. In each pair of type values, one
 * shows a fixed label instead of the configured speeds. Selection state from itemStatus then sets
 * the card background, text colour and weight. setSpeedTotalTime lets unselected cards be dimmed
 * when the total time is below 6.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.graphics.Typeface
import android.os.Build
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.TempoConfig
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

class TempoSelectAdapter(data: MutableList<IBaseModelEntity>) :
    BaseQuickAdapter<IBaseModelEntity, BaseViewHolder>(R.layout.adapter_tempo_select, data) {
    /**
     * Null until setSpeedTotalTime is called; while it is null, no card is dimmed.
     */
    private var mTotalTime: Long? = null

    override fun convert(helper: BaseViewHolder, item: IBaseModelEntity) {

        item.let {
            // A non-TempoConfig entry returns before any view is touched, so a recycled row bound
            // to one keeps whatever the previous binding left on it.
            if (item !is TempoConfig) return

            // Only the row at layout position 0 gets the word prefix before its number. For
            // example, customFast 2.5 shows as the prefix plus "2x" at position 0 and as plain
            // "2x" elsewhere, since toInt truncates.
            val curPos = helper.layoutPosition
            LogUtils.d("TempoSelectAdapter", "curPos=$curPos ${data.size}")
            // A type outside the six listed values leaves both titles as the recycled view had
            // them.
            when (item.type) {
                91750.0,
                78643.0 -> {
                    // The title is cleared first so the branch below always writes it from
                    // scratch.
                    helper.setText(R.id.tv_rhy_fast_title, "")
                    helper.setGone(R.id.tv_rhy_slow_title, true)
                    if (item.type == 91750.0) {
                        helper.setText(R.id.tv_rhy_fast_title, "自定义")
                    } else {
                        helper.setText(
                            R.id.tv_rhy_fast_title,
                            "${
                                if (curPos == 0) {
                                    "循环${item.customFast?.toInt()}"
                                } else {
                                    "${item.customFast?.toInt()}"
                                }
                            }x"
                        )
                    }
                }
                87381.0,
                69905.0 -> {
                    helper.setText(R.id.tv_rhy_fast_title, "")
                    // This pair is the only one that shows the slow title, and it prints
                    // customFast and customSlow untruncated: 1.5 and 0.5 give "1.5x" and "0.5x".
                    helper.setGone(R.id.tv_rhy_slow_title, false)
                    if (item.type == 87381.0) {
                        helper.setText(R.id.tv_rhy_fast_title, "自定义")
                        helper.setText(R.id.tv_rhy_slow_title, "快慢速")
                    } else {
                        helper.setText(R.id.tv_rhy_fast_title, "${item.customFast}x")
                        helper.setText(R.id.tv_rhy_slow_title, "${item.customSlow}x")
                    }
                }


                74274.0,
                83012.0 -> {
                    helper.setText(R.id.tv_rhy_fast_title, "")
                    helper.setGone(R.id.tv_rhy_slow_title, true)
                    if (item.type == 74274.0) {
                        helper.setText(R.id.tv_rhy_fast_title, "自定义")
                    } else {
                        helper.setText(
                            R.id.tv_rhy_fast_title,
                            "${if (curPos == 0) {
                                "跳跃${item.customFast?.toInt()}"
                            } else {
                                "${item.customFast?.toInt()}"
                            }}x"
                        )
                    }
                }
            }

            // Alpha is reset on every bind because a recycled view may still carry the 0.3 dim
            // from an earlier unselected row.
            helper.getView<CardView>(R.id.cv_tempo_change).alpha = 1f
            //可选中判断
            if (item.itemStatus.select) {
                // Below API 23 neither branch changes the card background, so the card keeps its
                // layout or recycled colour.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    helper.getView<CardView>(R.id.cv_tempo_change)
                        .setCardBackgroundColor(
                            context.getColor(R.color.card_point_model_background_selected)
                        )
                }
                helper.setTextColorRes(
                    R.id.tv_rhy_fast_title,
                    R.color.card_point_theme_color
                )
                helper.setTextColorRes(R.id.tv_rhy_slow_title, R.color.card_point_theme_color)
                helper.getView<TextView>(R.id.tv_rhy_fast_title).typeface = Typeface.DEFAULT_BOLD
                helper.getView<TextView>(R.id.tv_rhy_slow_title).typeface = Typeface.DEFAULT_BOLD
            } else {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    helper.getView<CardView>(R.id.cv_tempo_change)
                            .setCardBackgroundColor(
                                    context.resources.getColor(R.color.card_point_model_background)
                            )
                }
                helper.setTextColor(
                    R.id.tv_rhy_fast_title,
                    context.resources.getColor(R.color.card_point_speed_text)
                )
                helper.setTextColor(
                    R.id.tv_rhy_slow_title,
                    context.resources.getColor(R.color.card_point_speed_text)
                )
                helper.getView<TextView>(R.id.tv_rhy_fast_title).typeface = Typeface.DEFAULT
                helper.getView<TextView>(R.id.tv_rhy_slow_title).typeface = Typeface.DEFAULT

                // Only unselected cards are dimmed, and only after a total time has been set. A
                // total of 5 dims every unselected card, while a total of 6 dims none.
                if (mTotalTime != null && mTotalTime!! < 6) {
                    helper.getView<CardView>(R.id.cv_tempo_change).alpha = 0.3f
                }
            }

        }
    }

    /**
     * Stores the total time for later binds; rows that are already bound change only when they are
     * rebound.
     */
    fun setSpeedTotalTime(totalTime: Long) {
        mTotalTime = totalTime
    }
}
