/*
 * A base callback with one abstract onClose, which the draft popup and selection listeners extend.
 */
package com.cytelix.piaoquanvideoplus.videocreate.callback

interface OnPopupCloseListener {
    fun onClose()
}
