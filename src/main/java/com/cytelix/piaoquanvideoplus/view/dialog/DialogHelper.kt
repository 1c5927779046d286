/*
 * Shows a modal message dialog on the app's top activity, with the layout chosen by SHOW_TYPE.
 */
package com.cytelix.piaoquanvideoplus.view.dialog

import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.view.MessageTipsDialog

object DialogHelper {
    enum class SHOW_TYPE {
        TYPE_0
    }

    fun showDialog(
        type: SHOW_TYPE,
        title: String = "",
        content: String? = "",
        cancel: String? = "",
        affirm: String = "",
        cancelListener: () -> Unit,
        affirmListener: () -> Unit
    ) {
        when (type) {
            SHOW_TYPE.TYPE_0 -> {
                MessageTipsDialog(App.get().topActivity).apply {
                    setTitle(title)
                    setConfirmTextColor("#EE0051")
                    // With the cancel text hidden and back-key and outside-touch cancelling turned
                    // off below, the confirm button is the only control left to the user.
                    hideCancelText()
                    setConfirm(affirm) {
                        affirmListener.invoke()
                    }
                    show()
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }
            }

        }
    }
}
