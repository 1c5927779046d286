/*
 * Shows UploadCreateOption entries as rows.
 */
package com.cytelix.piaoquanvideoplus.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R

class UploadCreateOptionsAdapter(layoutResId: Int, data: MutableList<UploadCreateOption>?) : BaseQuickAdapter<UploadCreateOption, BaseViewHolder>(layoutResId, data) {
    /**
     * Copies the constant's icon, name and description straight into the three row views, so the
     * enum alone decides what each row shows.
     */
    override fun convert(holder: BaseViewHolder, item: UploadCreateOption) {
        holder.setImageResource(R.id.create_option_icon, item.icon)
        holder.setText(R.id.create_option_name_text, item.option)
        holder.setText(R.id.create_option_desc_text, item.desc)
    }

}
