/*
 * Wraps a result list as a no-argument function that passes it to NetResourceTipsWindow.update
 * when invoked.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

internal class NetResourceTipsShowAction(private val mediaItems: ArrayList<NetResourceTipsWindow.MediaItem>) : () -> Unit {
    override fun invoke() {
        NetResourceTipsWindow.update(mediaItems)
    }
}
