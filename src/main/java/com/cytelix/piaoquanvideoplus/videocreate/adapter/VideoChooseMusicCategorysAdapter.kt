/*
 * Lists music category names and highlights the one at the stored selected index with accent text
 * and a dark icon background. The caller sets the index through setCurrentSelectedPosition, and
 * the change appears only on rows that are rebound afterwards.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.graphics.Color
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicCategoryNameBean
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout

class VideoChooseMusicCategorysAdapter(
    layoutResId: Int,
    data: MutableList<VideoChooseMusicCategoryNameBean>
) : BaseQuickAdapter<VideoChooseMusicCategoryNameBean, BaseViewHolder>(layoutResId, data) {

    /**
     * This is an index into data, not an adapter position, and the first category starts out
     * selected.
     */
    private var mCurrentSelectedPosition: Int = 0

    fun setCurrentSelectedPosition(position: Int) {
        mCurrentSelectedPosition = position
    }

    override fun convert(helper: BaseViewHolder, item: VideoChooseMusicCategoryNameBean) {
        // The position comes from indexOf, so with two equal beans both rows take the first one's
        // index and highlight together.
        val localPosition = data.indexOf(item)
        val itemCategory = helper.getView<TextView>(R.id.item_category_text)
        val musicIconContainer = helper.getView<RCRelativeLayout>(R.id.music_icon_container)
        itemCategory.text = item.cateName
        if (localPosition == mCurrentSelectedPosition) {
            itemCategory.setTextColor(ContextCompat.getColor(context, R.color.c_EE0051))
            musicIconContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.c_2c2c2c))
        } else {
            itemCategory.setTextColor(ContextCompat.getColor(context, R.color.c_999999))
            musicIconContainer.setBackgroundColor(Color.TRANSPARENT)
        }

    }
}
