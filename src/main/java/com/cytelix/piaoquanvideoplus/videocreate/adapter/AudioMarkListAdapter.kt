/*
 * Binds tag rows for a single-select tag list, showing each Tag's name, emoji and selected or
 * unselected colours. setSelectStatus moves the selection, and a full refresh redraws the old and
 * new rows.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.imageloader.GlideImageView
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

public class AudioMarkListAdapter(data: MutableList<IBaseModelEntity>) :
    BaseMultiItemExpandAdapter<IBaseModelEntity,BaseViewHolder>(data) {
    init {
        addItemType(MUSIC_ITEM, R.layout.adapter_audio_mark_list)
    }

    override fun convert(holder: BaseViewHolder, item: IBaseModelEntity) {
        if (item is Tag) {
            // The emoji view is gone only when tagEmoji is non-null and empty. A null emoji keeps
            // it visible, and the else branch below fills it with the alpha drawable.
            holder.setVisible(R.id.select_mark,item.itemStatus.select)
                .setGone(R.id.iv_emoji, item.tagEmoji?.isEmpty() == true)
                .setText(R.id.tv_music_name, item.tagName)
                .setTextColorRes(R.id.tv_music_name, if (item.itemStatus.select)R.color.music_tag_text_selected else R.color.music_tag_text)
                .setBackgroundResource(com.bytesflow.musicvideoplus.duoshan.R.id.item, if (item.itemStatus.select) R.color.music_tag_background_selected  else R.color.music_tag_background)

            if(item.tagEmoji?.isNotBlank() == true) {
                holder.getView<GlideImageView>(R.id.iv_emoji).displayImage(item.tagEmoji)
            }
            else{
                holder.getView<GlideImageView>(R.id.iv_emoji).setImageDrawable(context.getDrawable(R.drawable.alpha))
            }
        }
    }


    fun setSelectStatus(selectPos: Int) {
        // Every selection is cleared first, so the toggle below always leaves the target selected,
        // even when it was already selected. selectPos must be a valid index, or the lookup throws
        // after the selections have already been cleared.
        data.filter { it.itemStatus.select }.forEach {
            it.itemStatus.select = false
        }
        data[selectPos].itemStatus.select = !data[selectPos].itemStatus.select
        notifyDataSetChanged()
    }



}
