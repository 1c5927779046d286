/*
 * Forwards any click to NetResourceTipsWindow.mClickCallback, when one is set.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.view.View

object NetResourceTipsMediaClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        NetResourceTipsWindow.mClickCallback?.invoke()
    }
}
