/*
 * Shows a row of tag titles, coloring the selected one with the theme color and showing a search
 * icon before the tag named SERACH_MARK.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

const val SERACH_MARK = "搜索"
class MusicTitleAdapter(list: MutableList<IBaseModelEntity>?) :
    BaseQuickAdapter<IBaseModelEntity, BaseViewHolder>(R.layout.adapter_music_title_adapter, list) {
    override fun convert(holder: BaseViewHolder, item: IBaseModelEntity) {
        // Hidden first on every bind so that a recycled row which showed the icon for the search
        // tag does not keep it; non-Tag items get only this step.
        holder.setGone(R.id.iv_music_serach,true)
        if(item is Tag){
            holder.setText(R.id.tv_title,item.tagName)
            val tv = holder.getView<TextView>(R.id.tv_title)
            val iv = holder.getView<ImageView>(R.id.iv_music_serach)
            // Only the tag whose name equals SERACH_MARK gets the icon, with a 12 dp start margin,
            // and every tag gets a 26 dp right margin.
            if(item.tagName == SERACH_MARK){
                setLeftMarge(iv,12.getDp())
                holder.setGone(R.id.iv_music_serach,false)
                setRightMarge(tv,26.getDp())
            }
            setRightMarge(tv,26.getDp())
            holder.setTextColorRes(R.id.tv_title,if(item.itemStatus.select) R.color.card_point_theme_color else R.color.c959595)
        }
    }
    /**
     * Both margin helpers act only when the parent is a LinearLayout, and they reassign the params
     * so the view applies the new margin.
     */
    private fun setLeftMarge(text: View,value:Int){
        if(text.layoutParams is LinearLayout.LayoutParams){
            (text.layoutParams as LinearLayout.LayoutParams).apply {
                this.marginStart = value
            }.also {
                text.layoutParams = it
            }
        }
    }

    private fun setRightMarge(text: View,value:Int){
        if(text.layoutParams is LinearLayout.LayoutParams){
            (text.layoutParams as LinearLayout.LayoutParams).apply {
                this.rightMargin = value
            }.also {
                text.layoutParams = it
            }
        }
    }
}
