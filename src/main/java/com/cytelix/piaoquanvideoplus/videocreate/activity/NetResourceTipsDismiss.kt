/*
 * Runnable singleton that dismisses the shared network-resource tips popup when run.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.view.popwindow.NetResourceTipsWindow

object NetResourceTipsDismiss : Runnable {
    override fun run() {
        NetResourceTipsWindow.dismiss()
    }
}
