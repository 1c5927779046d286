/*
 * Logs the click and posts TxtChangeClickRunnable on the UI thread.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.core.utils.LogUtils

class TxtChangeClickCallback(val activity: VideoCreateActivity) : () -> Unit {
    override fun invoke() {
        LogUtils.d(activity.TAG, "onTxtChangeNotify clickCallback")
        activity.runOnUiThread(TxtChangeClickRunnable(this))
    }
}
