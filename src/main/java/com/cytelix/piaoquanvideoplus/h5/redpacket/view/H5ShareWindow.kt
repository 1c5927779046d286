/*
 * Bottom popup with two share rows and a cancel button. Each share row first dismisses the popup,
 * then hands the listener passed in a share type: 1 for the first row and 2 for the second. Cancel
 * only dismisses.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket.view

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.cytelix.piaoquanvideoplus.R

class H5ShareWindow(context: Context, shareActionListener: ShareActionListener): BottomPopupView(context) {

    /**
     * Kept as a nullable var and used through safe calls, so a null listener just closes the popup
     * without reporting anything.
     */
    private var shareActionListener: ShareActionListener? = shareActionListener

    override fun getImplLayoutId(): Int {
        return R.layout.layout_h5_share_window
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.h5_share_cancel_button).setOnClickListener {
            dismiss()
        }
        findViewById<LinearLayout>(R.id.h5_share_wechat).setOnClickListener {
            dismiss()
            shareActionListener?.onShare(1)
        }
        findViewById<LinearLayout>(R.id.h5_share_moments).setOnClickListener {
            dismiss()
            shareActionListener?.onShare(2)
        }
    }

    interface ShareActionListener{
        fun onShare(shareType: Int)
    }
}
