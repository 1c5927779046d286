/*
 * On click, a logged-in user gets the activity's share window at once; otherwise login starts and
 * a RedPacketLoginCallback wrapping this listener is stored as the activity's doAfterLogin.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket

import android.view.View
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.util.login

internal class RedPacketLoginClickListener(val activity: RedPacketActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (isLogin()) {
            activity.showActivityShareWindow("shanyinApp_playActivity_threeDot")
        } else {
            login("shanyinApp-h5")
            activity.doAfterLogin = RedPacketLoginCallback(this)
        }
    }
}
