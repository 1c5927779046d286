/*
 * Shows a row of video frame bitmaps and forces every item view to the fixed width given at
 * construction.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.graphics.Bitmap

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R

class VideoFrameAdapter(
        layoutResId: Int,
        data: MutableList<Bitmap>,
        private var itemWidth: Int
) : BaseQuickAdapter<Bitmap, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: Bitmap) {
        helper.itemView.apply {
            // The width is reapplied on every bind, overriding the layout's width, while the
            // height stays as the layout set it.
            layoutParams = layoutParams.apply {
                width = itemWidth
            }
        }
        helper.setImageBitmap(R.id.video_frame_image, item)
    }
}
