/*
 * A centered popup that asks the user to turn on notifications. The close icon only dismisses it.
 * The open row goes to notification settings through PushManager when isSupportPush is true,
 * otherwise through PackageUtil.showAppNotice, and then dismisses.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.heytap.mcssdk.PushManager
import com.lxj.xpopup.core.CenterPopupView
import com.cytelix.module.common.PackageUtil
import com.cytelix.piaoquanvideoplus.R

class PushOpenWindow(context: Context, var hint: String = "") : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        // An empty hint leaves the text that the layout already supplies.
        if (hint.isNotEmpty()) {
            findViewById<TextView>(R.id.hint_text).text = hint
        }

        findViewById<ImageView>(R.id.push_window_close).setOnClickListener {
            dismiss()
        }

        findViewById<RelativeLayout>(R.id.push_window_open).setOnClickListener {
            if (PushManager.isSupportPush(context)) {
                PushManager.getInstance().openNotificationSettings()
            } else {
                PackageUtil.showAppNotice(context)
            }
            dismiss()
        }

    }

    /**
     * onShow and onDismiss only call the superclass.
     */
    override fun onShow() {
        super.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_window_push_open
    }
}
