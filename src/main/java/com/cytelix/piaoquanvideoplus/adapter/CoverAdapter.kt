/*
 * Binds cover-image candidates into a two-column grid. Each cell gets a fixed width and a height
 * scaled by the video's ratio. The image is loaded through Glide, and the item's selection state
 * shows or hides two overlay views.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.upload.CoverItem
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class CoverAdapter(layoutResId: Int, data: MutableList<CoverItem>, private var videoWidthHeightRate: Float) : BaseQuickAdapter<CoverItem, BaseViewHolder>(layoutResId, data) {

    // Two columns with 30dp of total horizontal spacing
    private var itemWidth: Int = (App.get().screenWidth - CommonUtil.dip2px(App.get(), 30f)) / 2

    override fun convert(helper: BaseViewHolder, item: CoverItem) {
        val params = helper.itemView.layoutParams
        params.width = itemWidth
        // Height is the width times videoWidthHeightRate, truncated to an int: a 500px cell with a
        // rate of 1.5 becomes 750px tall.
        params.height = (params.width * videoWidthHeightRate).toInt()
        helper.itemView.layoutParams = params

        val imageView = helper.getView<ImageView>(R.id.item_cover_image)
        Glide.with(context)
            .load(item.imagePath)
            .asBitmap()
            .priority(Priority.HIGH)
            .fitCenter().into(imageView)

        // The mask and the check mark are hidden unless the item is selected, so rebinding after
        // toggling isSelected updates both.
        helper.setGone(R.id.item_cover_checked_mask_view, !item.isSelected)
        helper.setGone(R.id.item_cover_check_view, !item.isSelected)
    }
}
