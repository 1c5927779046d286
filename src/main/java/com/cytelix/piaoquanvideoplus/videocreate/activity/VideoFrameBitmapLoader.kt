/*
 * Builds a video's thumbnail strip by reading FRAME_COUNT spaced frames with
 * MediaMetadataRetriever and handing them to the frame adapter on the UI thread.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity

internal class VideoFrameBitmapLoader(private val activity: MediaEditActivity, private val mediaItemEntity: MediaItemEntity) : () -> Unit {
    override fun invoke() {
        val mmr = MediaMetadataRetriever()
        mmr.setDataSource(mediaItemEntity.path)
        val timeList = ArrayList<Long>()
        // Multiplying milliseconds by 1000 gives the microseconds that getFrameAtTime takes; for
        // example, 10000 ms over 10 frames gives a step of 1000000.
        val time = (mediaItemEntity.duration * 1000) / activity.FRAME_COUNT
        for (i in 0 until activity.FRAME_COUNT) {
            timeList.add(if (i == 0) -1 else i * time)
        }
        val bitmaps = ArrayList<Bitmap>()
        for ((index, position) in timeList.withIndex()) {
            // Slot 0 holds -1 and uses frameAtTime, which lets the retriever choose a
            // representative frame.
            val bitmap = if (index == 0) {
                mmr.frameAtTime
            } else {
                mmr.getFrameAtTime(position, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            }
            // Null frames are dropped, so the adapter may get fewer than FRAME_COUNT bitmaps.
            bitmap?.apply { bitmaps.add(this) }
        }
        activity.runOnUiThread {
            activity.mVideoFrameAdapter.setNewInstance(bitmaps)
        }
    }
}
