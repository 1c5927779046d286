/*
 * Menu callback for a long-pressed top-level comment. It sends copy, report or delete to the
 * CommentWindow by matching the chosen label against the localized strings.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import com.lxj.xpopup.interfaces.OnSelectListener
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.util.Utils

class CommentLongClickSelectListener(
    private val listener: CommentItemLongClickListener,
    private val tapedComment: CommentBean,
    private val position: Int,
    private val currentUserIsCommentAuthor: Boolean,
    private val currentUserIsVideoAuthor: Boolean
) : OnSelectListener {
    override fun onSelect(position: Int, text: String?) {
        when (text) {
            listener.window.context.getString(R.string.copy) -> {
                Utils.copyText(listener.window.context, tapedComment.trimContent)
            }
            listener.window.context.getString(R.string.report) -> {
                listener.window.commentReport(tapedComment.id)
            }
            listener.window.context.getString(R.string.delete) -> {
                // Uses the row position passed to the constructor, not the menu index parameter;
                // the last argument is true only when the video author deletes someone else's
                // comment.
                listener.window.commentDelete(
                    tapedComment.id,
                    this.position,
                    false,
                    tapedComment,
                    !currentUserIsCommentAuthor && currentUserIsVideoAuthor
                )
            }
        }
    }

}
