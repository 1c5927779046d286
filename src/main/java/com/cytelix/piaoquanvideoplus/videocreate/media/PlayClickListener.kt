/*
 * Handles clicks on the play control: it always calls notifyPlay first. When mState is 0 it then
 * notifies the listener, if one is set, that the play icon was clicked; otherwise it calls
 * pauseHandle.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import android.view.View

internal class PlayClickListener(player: MediaPreViewPlayer) : View.OnClickListener {
    private val player: MediaPreViewPlayer

    init {
        this.player = player
    }

    override fun onClick(v: View) {
        player.notifyPlay()
        if (player.mState == 0) {
            if (player.mMediaPreViewPlayerListener != null) {
                player.mMediaPreViewPlayerListener!!.onPlayIconClicked()
            }
        } else {
            player.pauseHandle()
        }
    }
}
