/*
 * Binds music rows for two list modes that share one layout. The main list logs an exposure event
 * for each bound row, while the search-window mode only displays. show fills in the name, colour
 * and cover, then configAudioPlay sets the spinner, selection background, stop icon, wave
 * animation and marquee from the item's itemStatus. setScrollTextViewWidth and configAudioPlay
 * apply the same width rule, so the marquee threshold and the narrowed width stay in step.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.imageloader.GlideImageView
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.Status
import com.cytelix.piaoquanvideoplus.videocreate.view.ScrollTextView
import com.cytelix.piaoquanvideoplus.view.AudioColumnView

/**
 * View-type keys passed to addItemType. holder.itemViewType is matched against them in convert,
 * and AudioMarkListAdapter also uses MUSIC_ITEM.
 */
const val MUSIC_ITEM = 0
const val WINDOW_SERACH_MUSIC=1

class AudioMarkContentAdapter(data: MutableList<IBaseModelEntity>) :
    BaseMultiItemExpandAdapter<IBaseModelEntity, BaseViewHolder>(data), LoadMoreModule {
    private var TAG = javaClass.simpleName

    init {
        addItemType(MUSIC_ITEM, R.layout.adapter_audio_mark_content)
        addItemType(WINDOW_SERACH_MUSIC, R.layout.adapter_audio_mark_content)
    }

    /**
     * Only Music and VideoChooseMusicBean items are drawn, and any other entity leaves the row
     * unbound.
     */
    override fun convert(holder: BaseViewHolder, item: IBaseModelEntity) {
        when (holder.itemViewType) {
            MUSIC_ITEM -> {
                if (item is Music) {
                    // An isHotData of false logs type 18. A value of true or null falls to the
                    // else branch and logs type 32 with isHotMusic true.
                    if (item.isHotData == false) {
                        logReport(
                            type = 18,
                            extParams = "{\"musicName: \": " + item.musicName + ",\"musicId: \": " + item.musicId + "}"
                        )

                    } else {
                        logReport(
                            type = 32,
                            extParams = "{\"musicName: \": " + item.musicName + ",\"musicId: \": " + item.musicId + ",\"isHotMusic: \": true}"
                        )
                    }

                    // A null name or cover becomes an empty string, and an empty cover makes show
                    // use the default icon.
                    show(
                        item,
                        holder,
                        if (item.musicName == null) "" else item.musicName!!,
                        if (item.coverUrl == null) "" else item.coverUrl!!
                    )
                }

                // This is always logged as type 32 with isHotMusic false, whatever the bean holds.
                if (item is VideoChooseMusicBean) {
                    logReport(
                        type = 32,
                        extParams = "{\"musicName: \": " + item.musicName + ",\"musicId: \": " + item.musicId + ",\"isHotMusic: \": false}"
                    )

                    show(
                        item,
                        holder,
                        if (item.musicName == null) "" else item.musicName!!,
                        if (item.coverUrl == null) "" else item.coverUrl!!
                    )
                }

            }
            // Same display path as MUSIC_ITEM, but with no log reports.
            WINDOW_SERACH_MUSIC -> {

                if (item is Music) {
                    show(
                        item,
                        holder,
                        if (item.musicName == null) "" else item.musicName!!,
                        if (item.coverUrl == null) "" else item.coverUrl!!
                    )
                }
                if (item is VideoChooseMusicBean) {
                    show(
                        item,
                        holder,
                        if (item.musicName == null) "" else item.musicName!!,
                        if (item.coverUrl == null) "" else item.coverUrl!!
                    )
                }

            }
        }
    }

    private fun show(
        item: IBaseModelEntity,
        helper: BaseViewHolder,
        musicName: String,
        coverUrl: String
    ) {
        // The select flag picks the text colour here, while configAudioPlay reads status for the
        // playback views. The two are separate fields of itemStatus.
        helper.setText(R.id.tv_mark_music_name, musicName)
            .setTextColorRes(
                R.id.tv_mark_music_name,
                if (item.itemStatus.select) R.color.music_name_text_select else R.color.music_name_text
            )
        // displayCircleImage only gets non-empty URLs. The default mipmap replaces any image left
        // over from a recycled row.
        if (coverUrl.isNotEmpty())
            helper.getView<GlideImageView>(R.id.mark_music_icon).displayCircleImage(coverUrl)
        else
            helper.getView<GlideImageView>(R.id.mark_music_icon)
                .setImageDrawable(context.getDrawable(R.mipmap.music_icon_default))

        configAudioPlay(item, helper)
    }

    /**
     * Each branch sets the visibility of all four overlay views, because recycled holders keep
     * whatever visibility the previous item left.
     */
    private fun configAudioPlay(item: IBaseModelEntity, helper: BaseViewHolder) {
        when (item.itemStatus.status) {
            // While preparing, the wave is hidden regardless of selection, unlike the other
            // states.
            Status.PREPARE -> {
                helper.getView<View>(R.id.player_progress).visibility = View.VISIBLE
                helper.getView<View>(R.id.select_next_bg).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.iv_stop).visibility = View.GONE
                helper.getView<AudioColumnView>(com.bytesflow.musicvideoplus.duoshan.R.id.voice_wave_view).visibility = View.GONE

            }
            Status.PLAYING -> {

                // Playing logs type 19 or 33 on every bind, with the same hot/non-hot split as
                // convert.
                if (item is Music) {
                    if (item.isHotData == false) {
                        logReport(
                            type = 19,
                            extParams = "{\"musicName: \": " + item.musicName + ",\"musicId: \": " + item.musicId + "}"
                        )
                    } else {
                        logReport(
                            type = 33,
                            extParams = "{\"musicName: \": " + item.musicName + ",\"musicId: \": " + item.musicId + ",\"isHotMusic: \": true}"
                        )
                    }
                } else if (item is VideoChooseMusicBean) {
                    logReport(
                        type = 33,
                        extParams = "{\"musicName: \": " + item.musicName + ",\"musicId: \": " + item.musicId + ",\"isHotMusic: \": false}"
                    )
                }

                helper.getView<View>(R.id.select_next_bg).visibility = View.VISIBLE
                helper.getView<View>(R.id.player_progress).visibility = View.GONE
                helper.getView<ImageView>(R.id.iv_stop).visibility = View.GONE
                configAudioWaveAndUse(
                    item,
                    helper.getView<AudioColumnView>(com.bytesflow.musicvideoplus.duoshan.R.id.voice_wave_view)
                )
                // 取出控件
                val tvContent = helper.getView<com.cytelix.piaoquanvideoplus.videocreate.view.ScrollTextView>(R.id.tv_mark_music_name)
                // 获取控件上的文本
                val txt = tvContent.text.toString()
                // 通过画笔，获取显示当前的文本需要的宽度
                val paint = tvContent.paint
                val measureText = paint.measureText(txt)
                // Example: for a Music row whose parent measures wider than getDp(245), maxWidth
                // is getDp(206), so the marquee starts once the text is wider than getDp(146). A
                // VideoChooseMusicBean uses getDp(206) without measuring.
                val maxWidth = when (item) {
                    is VideoChooseMusicBean -> {
                        getDp(206)
                    }
                    else -> {
                        // measuredWidth is 0 before the first layout pass, so an unmeasured row
                        // takes the getDp(140) branch.
                        if((tvContent.parent as ConstraintLayout).measuredWidth > getDp(245)){
                            getDp(206)
                        }else
                            getDp(140)
                    }
                }
                // When the text fits, neither the width nor the scroll state changes here, so the
                // row keeps what an earlier state set.
                if (measureText>maxWidth-getDp(60)) {
                    // 显示跑马灯
                    setScrollTextViewWidth(helper,true, item)

                    helper.getView<com.cytelix.piaoquanvideoplus.videocreate.view.ScrollTextView>(R.id.tv_mark_music_name).startScroll()
                    LogUtils.d("configAudioPlay","measureText:$measureText txt:${tvContent.text.toString()} 剩余width="+ (tvContent.measuredWidth-getDp(60)))
                }
            }
            // Stop shows the stop icon and restores the full width before halting the marquee.
            Status.STOP -> {
                helper.getView<View>(R.id.player_progress).visibility = View.GONE
                configAudioWaveAndUse(
                    item,
                    helper.getView<AudioColumnView>(com.bytesflow.musicvideoplus.duoshan.R.id.voice_wave_view)
                )
                helper.getView<View>(R.id.select_next_bg).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.iv_stop).visibility = View.VISIBLE
                // 停止跑马灯
                val tvContent = helper.getView<com.cytelix.piaoquanvideoplus.videocreate.view.ScrollTextView>(R.id.tv_mark_music_name)
                setScrollTextViewWidth(helper,false, item)
                tvContent.stopScroll()
            }
            // Idle hides every overlay and resets the width and scroll, returning a recycled row
            // to its plain look.
            Status.IDLE -> {
                helper.getView<View>(R.id.player_progress).visibility = View.GONE
                configAudioWaveAndUse(
                    item,
                    helper.getView<AudioColumnView>(com.bytesflow.musicvideoplus.duoshan.R.id.voice_wave_view)
                )
                helper.getView<View>(R.id.select_next_bg).visibility = View.GONE
                helper.getView<ImageView>(R.id.iv_stop).visibility = View.GONE
                setScrollTextViewWidth(helper,false, item)
                helper.getView<com.cytelix.piaoquanvideoplus.videocreate.view.ScrollTextView>(R.id.tv_mark_music_name).stopScroll()
            }
        }

    }

    /**
     * Recomputes the same maxWidth as the PLAYING branch. It checks the parent type before casting
     * and otherwise keeps getDp(140).
     */
    private fun setScrollTextViewWidth(
        helper: BaseViewHolder,
        isAuto: Boolean,
        item: IBaseModelEntity
    ) {
        val tvContent = helper.getView<com.cytelix.piaoquanvideoplus.videocreate.view.ScrollTextView>(R.id.tv_mark_music_name)
        var maxWidth = getDp(140)
        when (item) {
            is VideoChooseMusicBean -> {
                maxWidth = getDp(206)
            }
            else -> {
                if(tvContent.parent is ConstraintLayout && (tvContent.parent as ConstraintLayout).measuredWidth > getDp(245)){
                    maxWidth = getDp(206)
                }
            }
        }
        // isAuto narrows the view by getDp(60), matching the threshold that started the marquee,
        // so getDp(206) becomes getDp(146). False restores the full maxWidth. Reassigning
        // layoutParams is what makes the view request a new layout.
        if (isAuto) {
            tvContent.layoutParams = tvContent.layoutParams.apply {
                width = maxWidth - getDp(60)
            }
        } else {
            tvContent.layoutParams = tvContent.layoutParams.apply {
                width = maxWidth
            }
        }
    }

    /**
     * A null list yields an empty list, not null. Each bean becomes a new Music carrying only its
     * cover, name and path, so musicId and isHotData keep whatever Music() sets. This overload is
     * not called by the adapter's own binding.
     */
    fun convert(datas: java.util.ArrayList<VideoChooseMusicBean>?): ArrayList<IBaseModelEntity> {
        val list = ArrayList<IBaseModelEntity>()
        if (datas == null) {
            return list
        }
        for (data in datas) {
            val music = Music()
            music.coverUrl = data.coverUrl
            music.musicName = data.musicName
            music.musicPath = data.musicPath
            list.add(music)
        }
        return list
    }


    /**
     * Selection, not play status, decides the wave, so a selected row animates even in STOP or
     * IDLE. stop() is only called when the view reports it has started.
     */
    private fun configAudioWaveAndUse(item: IBaseModelEntity, voiceWaveView: AudioColumnView) {
        if (item.itemStatus.select) {
            voiceWaveView.visibility = View.VISIBLE
            voiceWaveView.start()
        } else {
            voiceWaveView.visibility = View.GONE
            if (voiceWaveView.isStart())
                voiceWaveView.stop()
        }
    }
}
