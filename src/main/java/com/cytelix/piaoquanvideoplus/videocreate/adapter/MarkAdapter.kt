/*
 * Binds each tag row in a single layout, with the label's text colour and background drawable both
 * chosen by itemStatus.select. Items of other IBaseModelEntity types are left with the inflated
 * defaults.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import org.jetbrains.anko.backgroundDrawable
import android.view.View

class MarkAdapter<T : IBaseModelEntity>(data: ArrayList<T>?)
    : BaseQuickAdapter<T, BaseViewHolder>(R.layout.layout_mark_item, data) {
    override fun convert(holder: BaseViewHolder, item: T) {
        // A recycled view bound to a non-Tag item keeps whatever colour and background a previous
        // Tag left on it.
        if (item is Tag) {
            holder.setText(R.id.tv_tag_name,item.tagName)
                    .setTextColorRes(R.id.tv_tag_name,
                            if (item.itemStatus.select) R.color.music_type_text_select else R.color.music_type_text)
            holder.getView<View>(R.id.tv_tag_name).backgroundDrawable =
                context.getDrawable(if (item.itemStatus.select) R.drawable.video_point_mark_select_bg else R.drawable.video_point_mark_unselect_bg)
        }

    }
}
