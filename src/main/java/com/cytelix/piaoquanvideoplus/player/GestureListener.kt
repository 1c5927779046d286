/*
 * Turns detector gestures into player actions: double taps pass straight through, and confirmed
 * single taps may toggle the player UI.
 */
package com.cytelix.piaoquanvideoplus.player

import android.view.GestureDetector
import android.view.MotionEvent

class GestureListener(private val player: CommunityVideoPlayer) : GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        player.onTouchDoubleUp(e)
        return super.onDoubleTap(e)
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // Toggles only when no position, volume or brightness change is underway and the player is
        // fullscreen or a list player.
        if (!player.mChangePosition && !player.mChangeVolume && !player.mBrightness) {
            if (player.mIfCurrentIsFullscreen || player.mIsListPlayer) {
                player.onClickUiToggle()
            }
        }
        return super.onSingleTapConfirmed(e)
    }
}
