/*
 * Receives decoder callbacks for one media item and applies them to the owning MediaPreViewPlayer.
 * When the codec is prepared, it swaps the player's frame drawer for this listener's VideoDrawer,
 * makes the preview codec player the active one, and requests a GL redraw. A repair runs as
 * startFix followed by fixComplete. startFix raises mExitFFmpeg, stops the player and sets state
 * 1. fixComplete clears the flag, hides the loading view, publishes the new path, rewrites the
 * item's location and restarts the preview.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import android.net.Uri
import android.opengl.GLSurfaceView
import android.view.View
import android.widget.LinearLayout
import com.cytelix.core.gles.drawer.VideoDrawer
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.SelectedMediaUpdateEventV2
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.codec.player.VideoCodecPlayer
import org.greenrobot.eventbus.EventBus
import java.io.File

class DrawIsVideoListener(
    player: MediaPreViewPlayer,
    videoDrawer: VideoDrawer,
    mediaItemEntity: MediaItemEntity
) : VideoCodecPlayer.PlayerListener {
    private val player: MediaPreViewPlayer
    private val videoDrawer: VideoDrawer
    private val mediaItemEntity: MediaItemEntity
    /**
     * The Y, U and V planes go only to the interface's default implementation; this class does
     * nothing more with them.
     */
    override fun onDecodeData(
        width: Int,
        height: Int,
        bytesY: ByteArray,
        bytesU: ByteArray,
        bytesV: ByteArray
    ) {
        super.onDecodeData(width, height, bytesY, bytesU, bytesV)
    }

    override fun onProgress(progress: Int) {
        LogUtils.d(player.TAG, "videoCodecPlayer onProgress$progress")
    }

    override fun onPrepared() {
        // Releases the drawer already installed before videoDrawer replaces it;
        // GifDrawerListener.onReady uses the same release-then-assign order.
        if (player.mFrameDrawer != null) {
            player.mFrameDrawer!!.release()
        }
        player.mFrameDrawer = videoDrawer
        player.stopVideoPlayIfNecessary()
        // From here on, calls that use mVideoCodecPlayer act on the preview codec player that just
        // prepared.
        player.mVideoCodecPlayer = player.mPreviewVideoCodecPlayer
        player.findViewById<GLSurfaceView>(R.id.preview_player_gl_surface).requestRender()
        LogUtils.d(
            player.TAG,
            ("videoCodecPlayer onPrepared " + player.mPreviewVideoCodecPlayer?.isPlaying()) + " , " + Thread.currentThread().name
        )
        // If mState is 0 when preparation finishes, the preview player is stopped at once.
        if (player.mState == 0) {
            LogUtils.d(player.TAG, "videoCodecPlayer stop")
            player.mPreviewVideoCodecPlayer?.stop()
        }
    }

    override fun onSizeChange(
        isFixPixel: Boolean,
        width: Float,
        height: Float,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float
    ) {
        super.onSizeChange(isFixPixel, width, height, left, top, right, bottom)
        LogUtils.d(
            player.TAG,
            "实际的宽高是 width$width height=$height left=$left top=$top right=$right bottom=$bottom"
        )
        // Only right and bottom reach the drawer, as its size; width, height, left and top are
        // only logged.
        videoDrawer.onSizeChange(isFixPixel, right, bottom)
    }

    override fun fixComplete(newPath: String) {
        super.fixComplete(newPath)
        // Lowers the flag that startFix raised.
        player.mExitFFmpeg = false
        LogUtils.d(player.TAG, "修复视频 fixComplete $newPath")
        // The view change is posted through runMainThread because Android views must be changed on
        // the main thread.
        ThreadUtils.runMainThread {
            player.findViewById<LinearLayout>(R.id.loading_container).visibility =
                View.GONE
        }
        // Posted before the entity's uri or downloadPath is rewritten below, so a subscriber
        // delivered synchronously still finds the old location on the entity.
        EventBus.getDefault().post(SelectedMediaUpdateEventV2(mediaItemEntity, newPath))
        // Album items take the repaired file as a file Uri, material items take the plain path,
        // and any other entity type keeps its old location.
        if (mediaItemEntity is AlbumMediaItem) {
            (mediaItemEntity as AlbumMediaItem).uri = Uri.fromFile(File(newPath))
        }
        if (mediaItemEntity is MaterialMediaItem) {
            (mediaItemEntity as MaterialMediaItem).downloadPath = (newPath)
        }
        // Preview-all mode replays every part with mBgMusicBean; otherwise mCurrentPart is
        // restarted, and the !! throws if it is null at that point.
        ThreadUtils.runMainThread {
            if (player.mIsPreviewAll) {
                player.startAll(player.mPreViewAllCreateParts, false, player.mBgMusicBean)
            } else {
                player.start(player.mCurrentPart!!)
            }
        }
    }

    override fun startFix() {
        super.startFix()
        // Stays true until fixComplete runs; onError does not clear it.
        player.mExitFFmpeg = true
        LogUtils.d(player.TAG, "修复视频 startFix ")
        player.stop()
        ThreadUtils.runMainThread { player.setState(1) }
    }

    override fun onError(e: Exception) {
        // Errors are only logged; no player state, flag or loading view is reset here.
        super.onError(e)
        LogUtils.d(player.TAG, "解码：$e")
    }

    init {
        this.player = player
        this.videoDrawer = videoDrawer
        this.mediaItemEntity = mediaItemEntity
    }
}
