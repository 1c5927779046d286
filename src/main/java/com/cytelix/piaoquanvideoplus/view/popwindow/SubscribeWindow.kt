/*
 * A centered popup that closes itself two seconds after it is shown. Every dismissal clears the
 * handler's pending callbacks, so a popup closed early by other means does not get a second
 * dismiss.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.os.Handler
import com.lxj.xpopup.core.CenterPopupView
import com.cytelix.piaoquanvideoplus.R

class SubscribeWindow(context: Context) : CenterPopupView(context) {

    /**
     * Handler() binds to the Looper of the thread that builds the popup, so that thread must have
     * a Looper.
     */
    private val dismissHandler = Handler()

    override fun onShow() {
        super.onShow()
        dismissHandler.postDelayed({
            dismiss()
        }, 2000)
    }

    override fun doAfterDismiss() {
        super.doAfterDismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        dismissHandler.removeCallbacksAndMessages(null)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_window_subscribe
    }
}
