/*
 * Opens the activity share window tagged as coming from the three-dot button.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket

internal class ShareThreeDotAction(val activity: RedPacketActivity) : ()->Unit {
    override fun invoke() {
        showActivityShareWindow(activity, "shanyinApp_playActivity_threeDot")
    }
}
