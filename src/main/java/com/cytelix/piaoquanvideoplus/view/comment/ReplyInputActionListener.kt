/*
 * Connects a CommentInputWindow to its CommentWindow. Sending stores the input in the window's
 * replayParams, then calls sendComment only after the login and phone-binding steps. Closing
 * stores the input and refreshes the bottom bar. Both do nothing while replayParams is null.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import com.cytelix.piaoquanvideoplus.util.doAfterBindPhone
import com.cytelix.piaoquanvideoplus.util.doAfterLogin

/**
 * 回复评论的输入窗口的输入动作监听
 */
internal class ReplyInputActionListener(private val window: CommentWindow) : CommentInputWindow.InputActionListener {

    override fun onSendComment(input: String) {
        if (window.replayParams != null) {
            // The text is stored before the login step, so it stays in replayParams even if
            // sending does not go ahead.
            window.replayParams!!.content = input
            val context = window.context
            doAfterLogin(context, "登录后即可评论") {
                doAfterBindPhone(context) {
                    window.sendComment()
                }
            }
        }
    }

    override fun onClose(input: String) {
        if (window.replayParams != null) {
            window.replayParams!!.content = input
            window.setBottomInputText()
        }
    }

}
