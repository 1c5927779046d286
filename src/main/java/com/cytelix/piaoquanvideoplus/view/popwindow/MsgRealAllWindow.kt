package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.os.Handler

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.cytelix.piaoquanvideoplus.R

/**
 * Centered popup with no backdrop that closes itself one second after it appears; it does not move
 * up for the keyboard.
 */
class MsgRealAllWindow(context: Context) : CenterPopupView(context) {
    companion object {
        fun show(context: Context) {
            XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(false)
                .asCustom(MsgRealAllWindow(context))
                .show()
        }
    }

    private val dismissHandler = Handler()
    override fun onShow() {
        super.onShow()
        // The timer starts in onShow, so the second is counted from when the popup becomes
        // visible.
        dismissHandler.postDelayed({ dismiss() }, 1000)
    }

    override fun doAfterDismiss() {
        super.doAfterDismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Clears the pending close so it cannot run again after an earlier dismissal.
        dismissHandler.removeCallbacksAndMessages(null)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_window_msg_read

    }
}
