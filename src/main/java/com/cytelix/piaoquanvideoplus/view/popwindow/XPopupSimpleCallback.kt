/*
 * No-op XPopupCallback, so subclasses override only the hooks they need; back presses are not
 * consumed.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import com.lxj.xpopup.interfaces.XPopupCallback

open class XPopupSimpleCallback : XPopupCallback {

    override fun onCreated() {}

    override fun beforeShow() {}

    override fun onShow() {}

    override fun onDismiss() {}

    override fun onBackPressed(): Boolean = false
}
