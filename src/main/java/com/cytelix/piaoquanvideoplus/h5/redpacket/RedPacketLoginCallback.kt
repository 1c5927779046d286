/*
 * When invoked, calls the listener's onClick with a fresh View created on listener.activity.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket

import android.view.View

/**
 * Runs after login: repeats the three-dot click, which now finds the user logged in and shares.
 */
internal class RedPacketLoginCallback(private val listener: RedPacketLoginClickListener) : () -> Unit {
    override fun invoke() {
        listener.onClick(View(listener.activity))
    }
}
