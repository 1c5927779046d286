/*
 * Sets a TextDrawer's world size to the measured width and height of the preview GLSurfaceView;
 * measured sizes read 0 before the view is measured, so it must run after layout.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import android.opengl.GLSurfaceView
import com.cytelix.core.gles.drawer.TextDrawer
import com.cytelix.piaoquanvideoplus.R

internal class DrawerSizeRunnable(drawer: TextDrawer, player: MediaPreViewPlayer) : Runnable {
    private val drawer: TextDrawer
    private val player: MediaPreViewPlayer

    init {
        this.drawer = drawer
        this.player = player
    }

    override fun run() {
        drawer.setWorldSize(
            player.findViewById<GLSurfaceView>(R.id.preview_player_gl_surface).measuredWidth,
            player.findViewById<GLSurfaceView>(R.id.preview_player_gl_surface).measuredHeight
        )
    }
}
