/*
 * Installs a GIF drawer as the preview player's frame drawer once that drawer reports it is ready.
 * onReady releases any drawer the player held, puts gifDrawer in its place, stops video playback
 * when needed and asks the GL surface to redraw. It then clears player.mGifBitmapDrawer, while the
 * drawer stays reachable through mFrameDrawer. mediaItemEntity is stored but never read.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import android.opengl.GLSurfaceView
import android.util.Log
import com.cytelix.core.gles.drawer.GifBitmapDrawer
import com.cytelix.core.gles.drawer.IDrawer
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity

class GifDrawerListener(
    gifDrawer: GifBitmapDrawer,
    player: MediaPreViewPlayer,
    mediaItemEntity: MediaItemEntity,
    frameDrawEntity: MediaPreViewPlayer.FrameDrawEntity
) : IDrawer.OnDrawerListener {
    private val gifDrawer: GifBitmapDrawer
    private val player: MediaPreViewPlayer
    private val mediaItemEntity: MediaItemEntity
    private val frameDrawEntity: MediaPreViewPlayer.FrameDrawEntity
    override fun onReady(path: String) {
        // The path argument goes unused; only the entity's media is logged.
        Log.e("onReady", "onReady~~~~~~~~~~~ " + frameDrawEntity.media)
        if (player.mFrameDrawer != null) {
            player.mFrameDrawer!!.release()
        }
        player.mFrameDrawer = gifDrawer
        player.stopVideoPlayIfNecessary()
        player.findViewById<GLSurfaceView>(R.id.preview_player_gl_surface).requestRender()
        player.mGifBitmapDrawer = null
    }

    init {
        this.gifDrawer = gifDrawer
        this.player = player
        this.mediaItemEntity = mediaItemEntity
        this.frameDrawEntity = frameDrawEntity
    }
}
