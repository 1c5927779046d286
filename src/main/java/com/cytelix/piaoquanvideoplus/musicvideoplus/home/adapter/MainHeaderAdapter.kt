/*
 * Binds HeaderMaker tag items, each showing a name, an optional emoji image and a background. The
 * item's itemStatus.select flag chooses the text color, typeface and background together. The
 * first and last items get an 11dp outer margin on the left and right side respectively. Items of
 * any other type are bound with no changes to the inflated layout.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.imageloader.GlideImageView
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.HeaderMaker
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

class MainHeaderAdapter(data: MutableList<IBaseModelEntity>?)
    : BaseMultiItemExpandAdapter<IBaseModelEntity, BaseViewHolder>(data) {
    init {
        // Only the HEADER_ITEM type has a registered layout.
        addItemType(HEADER_ITEM, R.layout.adapter_main_header)
    }

    override fun convert(holder: BaseViewHolder, item: IBaseModelEntity) {

        if (item is HeaderMaker) {
            // The last-item check runs first, so in a one-item list only the 11dp right margin is
            // applied and the left-margin branch is skipped.
            if (holder?.layoutPosition == this.data.size - 1) {
                (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                    setMargins(0, 0, getDp(11), 0)
                    holder.itemView.layoutParams = this
                }
            } else if (holder?.layoutPosition == 0) {
                (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                    setMargins(getDp(11), 0, 0, 0)
                    holder.itemView.layoutParams = this
                }
            }

            holder?.setText(R.id.tv_music_name,item.tagName)
                    ?.setTextColor(R.id.tv_music_name,context.resources.getColor(
                            if(item?.itemStatus?.select == true){
                                R.color.c333333
                            }else{
                                R.color.c9B9B9B
                            }
                    ))
            val headerMaker = item
            // A null or empty tagEmj puts the alpha drawable in the emoji slot and leaves the
            // slot's visibility as it was.
            if (!headerMaker?.tagEmj.isNullOrEmpty()) {
                holder?.getView<GlideImageView>(R.id.iv_emoji)?.visibility = View.VISIBLE
                holder?.getView<GlideImageView>(R.id.iv_emoji)?.displayImage(headerMaker!!.tagEmj)

            } else {
                holder?.getView<GlideImageView>(R.id.iv_emoji)?.setImageDrawable(context.getDrawable(R.drawable.alpha))
            }
            // A background resource of 0 clears the selected background on reused views.
            if(item?.itemStatus?.select == true){
                holder?.getView<TextView>(R.id.tv_music_name)?.typeface = Typeface.DEFAULT_BOLD
                holder?.setBackgroundResource(R.id.ll_bg, R.drawable.main_header_select_bg)
            }else{
                holder?.getView<TextView>(R.id.tv_music_name)?.typeface = Typeface.DEFAULT
                holder?.setBackgroundResource(R.id.ll_bg, 0)
            }
        }
    }
}
