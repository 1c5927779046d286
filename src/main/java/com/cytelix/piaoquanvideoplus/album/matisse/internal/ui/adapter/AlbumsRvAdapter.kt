/*
 * Binds each Album to an album list row with its name, item count, a selected marker and a square
 * cover thumbnail; both album pickers in the widget package build one over their album list.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Album

class AlbumsRvAdapter(
    layoutResId: Int,
    data: MutableList<Album>,
    context: Context,
    private var mSelectedPosition: Int
) :
    BaseQuickAdapter<Album, BaseViewHolder>(
        layoutResId,
        data
    ) {
    private var mPlaceholder: Drawable? = null

    override fun convert(helper: BaseViewHolder, item: Album) {
        helper.setText(R.id.album_name_text, item.getDisplayName(context))
        // The count is wrapped in parentheses, e.g. 12 becomes "(12)".
        helper.setText(R.id.album_count_text, "(${item.getCount()})")
        // The marker is hidden on every row except the one whose adapter position equals the
        // position given at construction; e.g. with 2 passed in, only row 2 shows it.
        helper.setGone(
            R.id.album_selected_image,
            helper.adapterPosition != mSelectedPosition
        )
        // asBitmap decodes a single frame, so animated covers stay still, and the cover is
        // center-cropped to a square media_grid_size pixels on each side.
        val imageResize = context.resources.getDimensionPixelSize(R.dimen.media_grid_size)
        // do not need to load animated Gif

        Glide.with(context)
            .load(item.getCoverUri())
            .asBitmap()
            .centerCrop()
            .override(imageResize, imageResize)
            .into(helper.getView<ImageView>(R.id.album_cover))
    }
}
