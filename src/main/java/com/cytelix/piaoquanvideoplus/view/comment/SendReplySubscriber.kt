/*
 * Handles the response to posting a reply. It finds the top-level comment whose id equals
 * params.topCommentId, increments its secondNumber and inserts the reply into its secondVOs. It
 * then refreshes that row, clears replayParams, resets the bottom bar and raises the count by one.
 * If the top comment is no longer listed, nothing changes.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBean
import com.cytelix.piaoquanvideoplus.util.Utils

internal class SendReplySubscriber(
        private val params: ReplayParams,
        hasLoadingPop: Boolean,
        private val window: CommentWindow
) : BaseResponseSubscriber<SecondCommentBean>(hasLoadingPop) {

    override fun responseOnNext(bean: SecondCommentBean) {
        var index = -1
        for (i in window.mCommentAdapter.data.indices) {
            val commentBean = window.mCommentAdapter.data[i] as CommentBean
            if (commentBean.id == params.topCommentId) {
                index = i
                break
            }
        }

        if (index != -1) {
            val indexFirstBean = window.mCommentAdapter.data[index] as CommentBean
            indexFirstBean.secondNumber = indexFirstBean.secondNumber + 1
            // A reply to a second-level comment goes right after the replied one, while a reply to
            // a top-level comment goes first.
            if (params.replyType != REPLY_TYPE_FIRST_COMMENT) {
                if (Utils.isListEmpty(indexFirstBean.secondVOs)) {
                    indexFirstBean.secondVOs = mutableListOf()
                }

                var replyTarget = -1
                var secondIndex = 0
                for (reply in indexFirstBean.secondVOs) {
                    if (reply.id == params.repliedCommentId) {
                        replyTarget = secondIndex
                        break
                    }
                    secondIndex++
                }

                // If the replied id is not found, -1 becomes 0 and the reply goes first. Example:
                // replied reply at index 2 → insert at 3; if visibleCount is 3, it grows to 4, so
                // the new reply falls within that count.
                replyTarget++
                if (replyTarget == indexFirstBean.visibleCount) {
                    indexFirstBean.visibleCount += 1
                }
                indexFirstBean.secondVOs.add(replyTarget, bean)
            } else {
                if (Utils.isListEmpty(indexFirstBean.secondVOs)) {
                    indexFirstBean.secondVOs = mutableListOf()
                }
                indexFirstBean.secondVOs.add(0, bean)
            }
            // Refreshes only the top-level row that received the reply.
            window.mCommentAdapter.notifyItemChanged(index, 0)
            window.replayParams = null
            window.setBottomInputText()

            window.addCommentCount()
        }
    }

    override fun responseOnError(error: String?) {
        super.responseOnError(error)
        window.setBottomInputText()
    }
}
