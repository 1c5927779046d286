/*
 * Shows home page category names and colours the selected one with c_EE0051 and the rest with
 * c_999999. setCurrentSelectedPosition only stores the index, so the caller has to refresh the
 * list for the colours to change.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoCategoryBean

/**
 * 首页顶部标题分类
 */
class VideoCategoryAdapter(layoutResId: Int, data: MutableList<VideoCategoryBean>) : BaseQuickAdapter<VideoCategoryBean, BaseViewHolder>(layoutResId, data) {
    private var mCurrentSelectedPosition = 0
    fun setCurrentSelectedPosition(position: Int) {
        this.mCurrentSelectedPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: VideoCategoryBean) {
        // The position comes from indexOf, so equal beans all resolve to the first match's index.
        val position = data.indexOf(item)
        val textView = holder.getView<TextView>(R.id.item_category_text)
        textView.text = item.categoryName
        textView.paint.run {

        }
        if (position == mCurrentSelectedPosition) {
            textView.setTextColor(ContextCompat.getColor(context,R.color.c_EE0051))
        } else {
            textView.setTextColor(ContextCompat.getColor(context,R.color.c_999999))
        }
    }
}
