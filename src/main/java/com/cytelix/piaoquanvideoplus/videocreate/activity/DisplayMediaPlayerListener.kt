/*
 * Bridges VideoCodecPlayer callbacks for the edited media to the activity's views and the
 * VideoDrawer. View changes from progress, prepare and render-start callbacks are wrapped in
 * runOnUiThread, since the callbacks are not assumed to arrive on the UI thread. A fix pass runs
 * between startFix and fixComplete, which set and clear activity.isExitFFmpeg. On completion the
 * fixed file path is broadcast and written into the current entity, and the item is displayed
 * again. Size changes go to the drawer, and the drawer's frame flag is cleared when the decoder is
 * released.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.net.Uri
import android.view.View
import com.cytelix.core.gles.drawer.VideoDrawer
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.SelectedMediaUpdateEventV2
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.codec.player.VideoCodecPlayer
import com.cytelix.piaoquanvideoplus.videocreate.view.rangeslider.RangeSlider
import java.io.File
import org.greenrobot.eventbus.EventBus

internal class DisplayMediaPlayerListener(private val videoDrawer: VideoDrawer, private val activity: MediaEditActivity,
    private val item: MediaItemEntity
) : VideoCodecPlayer.PlayerListener {

    override fun onProgress(progress: Int) {
        activity.runOnUiThread {
            activity.findViewById<RangeSlider>(R.id.range_slider).setProgress(progress)
        }
    }

    override fun onPrepared() {
        activity.runOnUiThread { activity.findViewById<View>(R.id.download_loading_view).visibility = View.GONE }
    }

    override fun onError(e: java.lang.Exception) {
        super.onError(e)
        LogUtils.d(activity.TAG, "解码：$e")
    }

    override fun startFix() {
        super.startFix()
        activity.isExitFFmpeg = true
    }

    override fun onSizeChange(rotate: Boolean, imageWidth: Float, imageHeight: Float, cropX: Float, cropY: Float,
        visibleWidth: Float, visibleHeight: Float
    ) {
        super.onSizeChange(
            rotate, imageWidth, imageHeight, cropX, cropY, visibleWidth,
            visibleHeight
        )
        LogUtils.d(
            activity.TAG, "实际的宽高是 width" + imageWidth + " height=" + imageHeight +
                    " left=" + cropX + " top=" + cropY + " right=" + visibleWidth + " bottom=" + visibleHeight
        )
        // Only rotation and the visible size reach the drawer; the image size and crop offsets are
        // only logged.
        videoDrawer.onSizeChange(
            rotate, visibleWidth, visibleHeight
        )
    }

    override fun onDecodeData(width: Int, height: Int, y: ByteArray, u: ByteArray, v: ByteArray) {
        super.onDecodeData(width, height, y, u, v)
    }

    override fun fixComplete(newPath: String) {
        super.fixComplete(newPath)
        activity.isExitFFmpeg = false
        activity.runOnUiThread { activity.findViewById<View>(R.id.download_loading_view).visibility = View.GONE }
        // Posted before the entity's path fields are rewritten below, so the event carries newPath
        // itself.
        EventBus.getDefault().post(SelectedMediaUpdateEventV2(activity.getCurrentEntity(), newPath))
        (activity.getCurrentEntity() as? AlbumMediaItem)?.let {
            it.uri = Uri.fromFile(File(newPath))
        }
        (activity.getCurrentEntity() as? MaterialMediaItem)?.let {
            it.downloadPath = newPath
        }
        activity.displayMedia(item)
    }

    override fun onReleaseDecoderVideo() {
        videoDrawer.setFrameAvailable(false)
    }

    override fun onInfo(what: Int, extra: Int) {
        if (what == VideoCodecPlayer.MEDIA_INFO_START_RENDER) {
            activity.runOnUiThread {
                activity.findViewById<View>(R.id.download_loading_view).visibility = View.GONE
            }
        } else if (what == VideoCodecPlayer.MEDIA_INFO_ON_LOOP_COMPLETE) {
            // Each completed loop reapplies the item's volume to the player.
            activity.mVideoCodecPlayer?.changeVolume(item.volume.toFloat())
        }
    }
}
