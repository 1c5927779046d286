/*
 * A Runnable fits the muxing preview area to the aspect ratio of the first selected album item and
 * shows that item as the cover image. It turns the item's width and height into a ratio.
 * CreateUtil fits that ratio into the screen width and the progress container's current height.
 * The result goes to the content container's layout params, and Glide then loads the item into the
 * cover ImageView.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil

internal class CoverSizeRunnable(private val data: CardPointMuxerActivity.MuxerData, private val activity: CardPointMuxerActivity): Runnable {
    override fun run() {

        //图片作封面目前视频封面也展示原图
        val albumMediaItem = data.albumMedias[0] as AlbumMediaItem
        val mediaBounds = albumMediaItem.getSize()
        // For example, a 1080×1920 item gives 0.5625.
        val mVideoWindowRatio = mediaBounds[0].toFloat() / mediaBounds[1]

        val app = App.get()
        val screenWidth = app.screenWidth
        val mFrameLayoutProgressContainer = activity.findViewById<FrameLayout>(R.id.progress_container)
        // The height is read when run() executes, so the container should already be laid out;
        // before layout it is 0.
        val windowHeight = mFrameLayoutProgressContainer.height


        val size = CreateUtil.calculateWidthAndHeight(screenWidth,windowHeight,mVideoWindowRatio)

        val contentContainer = activity.findViewById<RelativeLayout>(R.id.progress_content_container)
        val layoutParams = contentContainer.layoutParams
        layoutParams.width = size[0]
        layoutParams.height = size[1]

        // Setting the params back on the view is what makes the new size apply.
        contentContainer.layoutParams = layoutParams

        Glide.with(activity)
                .load(albumMediaItem.uri)
                .asBitmap()
                .centerCrop()
                .into(activity.findViewById<ImageView>(R.id.cover_image))
    }

}
