/*
 * Shows a bottom sheet with two share targets and passes the chosen target to a callback as an
 * integer code. The companion show builds and displays the popup. onCreate wires the rows, and
 * onDismiss drops the callback reference.
 */
package com.cytelix.piaoquanvideoplus.community.widget.window

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.cytelix.piaoquanvideoplus.R

class CommunityShareWindow(context: Context, callBack: (type: Int) -> Unit) : BottomPopupView(context) {

    /**
     * The callback is nullable so onDismiss can clear it. Any click after dismissal then invokes
     * nothing.
     */
    private var mCallBack: ((type: Int) -> Unit)? = callBack

    companion object {

        fun show(context: Context, callBack: (type: Int) -> Unit) {
            XPopup.Builder(context).moveUpToKeyboard(false)
                .hasShadowBg(true)
                .dismissOnBackPressed(true)
                .asCustom(CommunityShareWindow(context, callBack))
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.window_community_share
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.community_share_cancel_button).setOnClickListener {
            // Cancel only closes the sheet and never calls the callback.
            dismiss()
        }
        findViewById<LinearLayout>(R.id.community_share_wechat).setOnClickListener {
            dismiss()
            // The community_share_wechat row sends code 1 and community_share_moments sends code
            // 2. The sheet is dismissed before the callback runs.
            mCallBack?.invoke(1)
        }
        findViewById<LinearLayout>(R.id.community_share_moments).setOnClickListener {
            dismiss()
            mCallBack?.invoke(2)
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        mCallBack = null
    }

}
