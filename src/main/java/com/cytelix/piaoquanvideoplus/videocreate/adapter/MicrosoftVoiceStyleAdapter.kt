/*
 * Binds voice style rows from a layout chosen by the caller, and the selected flag decides the
 * name label's background and text colour. The caller's layout must contain ms_style_name.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.MicroStyleConfig

class MicrosoftVoiceStyleAdapter(layoutResId: Int, data: MutableList<MicroStyleConfig>?) :
    BaseQuickAdapter<MicroStyleConfig, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MicroStyleConfig) {
        helper.setText(R.id.ms_style_name, item.name)
        // Both branches set the background and the colour, so a recycled row never keeps the
        // previous item's selection look.
        if (item.selected) {
            helper.setBackgroundResource(R.id.ms_style_name, R.drawable.background_ms_style_selected)
            helper.setTextColor(R.id.ms_style_name, ContextCompat.getColor(context, R.color.white))
        } else {
            helper.setBackgroundResource(R.id.ms_style_name, R.drawable.background_ms_style)
            helper.setTextColor(
                R.id.ms_style_name,
                ContextCompat.getColor(context, R.color.c_999999)
            )
        }
    }
}
