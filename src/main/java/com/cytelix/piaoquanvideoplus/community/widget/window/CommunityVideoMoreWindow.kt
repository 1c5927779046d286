/*
 * Shows a bottom sheet with dislike and report actions for a video and passes the chosen action
 * constant to a callback. The companion show builds and displays the popup. onCreate wires each
 * row to dismiss first and then call back, while cancel only closes. onDismiss releases the
 * callback so later clicks do nothing.
 */
package com.cytelix.piaoquanvideoplus.community.widget.window

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.cytelix.piaoquanvideoplus.R

class CommunityVideoMoreWindow(context: Context, callBack: (type: Int) -> Unit) : BottomPopupView(context) {

    private var mCallBack: ((type: Int) -> Unit)? = callBack

    companion object {

        /**
         * These are the codes handed to the callback. Callers should compare against these
         * constants rather than the raw numbers 1 and 2.
         */
        const val ACTION_TYPE_DISLIKE = 1

        const val ACTION_TYPE_REPORT = 2

        fun show(context: Context, callBack: (type: Int) -> Unit) {
            XPopup.Builder(context).moveUpToKeyboard(false)
                .hasShadowBg(true)
                .dismissOnBackPressed(true)
                .asCustom(CommunityVideoMoreWindow(context, callBack))
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.window_community_video_more
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.community_video_more_cancel_button).setOnClickListener {
            dismiss()
        }
        findViewById<LinearLayout>(R.id.community_video_more_dislike).setOnClickListener {
            dismiss()
            mCallBack?.invoke(ACTION_TYPE_DISLIKE)
        }
        findViewById<LinearLayout>(R.id.community_video_more_report).setOnClickListener {
            dismiss()
            mCallBack?.invoke(ACTION_TYPE_REPORT)
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // This runs after any dismissal, including the one triggered by an action click. That
        // click has already invoked the callback, so clearing it here drops nothing pending.
        mCallBack = null
    }

}
