/*
 * Sends the comment on click, but the phone-binding check is nested inside the login callback
 * (with its prompt), and sendComment runs only inside the binding callback.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.view.View
import com.cytelix.piaoquanvideoplus.util.doAfterBindPhone
import com.cytelix.piaoquanvideoplus.util.doAfterLogin

/**
 * 发送评论前需登录并绑定手机号
 */
internal class CommentLoginClickListener(private val window: CommentWindow) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = window.context
        doAfterLogin(context, "登录后即可评论") {
            doAfterBindPhone(context) {
                window.sendComment()
            }
        }
    }
}
