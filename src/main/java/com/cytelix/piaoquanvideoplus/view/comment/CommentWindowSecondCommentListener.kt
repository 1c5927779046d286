/*
 * Handles taps and long presses on reply rows in CommentWindow. A tap sets up a second-level reply
 * aimed at the tapped reply and its top comment. A long press builds a centered XPopup menu whose
 * entries depend on whether the current user wrote the reply or owns the video. The chosen entry
 * is then sent back to the window.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBean
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser

class CommentWindowSecondCommentListener(private val window: CommentWindow) :
    SecondCommentActionListener {
    override fun onSecondCommentClick(secondCommentBean: SecondCommentBean) {
        val videoBean = window.videoBean ?: return

        // Uses type 1, where top-level rows use 0, keeps any draft text, and carries both the top
        // comment id and this reply's own id.
        window.replayParams = ReplayParams(
            videoBean.id,
            1,
            window.replayParams?.content ?: "",
            secondCommentBean.topCommentId,
            secondCommentBean.nickName,
            secondCommentBean.id
        )
        window.showReplyInputWindow()
    }

    override fun onSecondCommentLongClick(
        commentBean: CommentBean,
        secondCommentBean: SecondCommentBean,
        position: Int
    ) {
        val actions = ArrayList<String>()

        actions.add(window.context.getString(R.string.copy))

        val currentUserIsVideoAuthor = getCurrentUser()?.uid == window.videoBean?.user?.uid
        val currentUserIsSecondCommentAuthor =
            getCurrentUser() != null && getCurrentUser()!!.uid == secondCommentBean.uid
        // Copy is always offered; delete and report never appear together, with delete going to
        // the reply's author or the video owner and report going to everyone else.
        if (currentUserIsVideoAuthor || currentUserIsSecondCommentAuthor) {
            actions.add(window.context.getString(R.string.delete))
        }

        if (!currentUserIsVideoAuthor && !currentUserIsSecondCommentAuthor) {
            actions.add(window.context.getString(R.string.report))
        }

        XPopup.Builder(window.context)
            .hasShadowBg(true)
            .asCenterList("", actions.toTypedArray(), object : OnSelectListener {
                override fun onSelect(index: Int, text: String?) {
                    when (text) {
                        window.context.getString(R.string.copy) -> {
                            Utils.copyText(window.context, secondCommentBean.content)
                        }
                        window.context.getString(R.string.report) -> {
                            window.commentReport(secondCommentBean.id)
                        }
                        window.context.getString(R.string.delete) -> {
                            // Passes true for a second-level delete along with the parent
                            // CommentBean; the last argument is true only when the video owner
                            // removes another user's reply.
                            window.commentDelete(
                                secondCommentBean.id,
                                position,
                                true,
                                commentBean,
                                !currentUserIsSecondCommentAuthor && currentUserIsVideoAuthor
                            )
                        }
                    }
                }

            })
            .show()
    }

}
