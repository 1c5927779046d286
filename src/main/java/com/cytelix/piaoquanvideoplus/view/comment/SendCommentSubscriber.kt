/*
 * Handles the response to posting a top-level comment. It shows the list, hides the empty
 * container, scrolls to the top and inserts the new comment first, then clears the pending comment
 * and raises the count by one. On error, after the base handling, it only refreshes the bottom
 * bar, leaving replayParams and its text in place.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.CommentBean

internal class SendCommentSubscriber(hasLoadingPop: Boolean,
                                     private val window: CommentWindow) : BaseResponseSubscriber<CommentBean>(hasLoadingPop) {

    override fun responseOnNext(bean: CommentBean) {
        window.findViewById<RecyclerView>(R.id.comment_recycler_view).visibility = View.VISIBLE
        window.findViewById<RelativeLayout>(R.id.loading_empty_container).visibility = View.GONE
        window.findViewById<RecyclerView>(R.id.comment_recycler_view).scrollToPosition(0)
        window.mCommentAdapter.addData(0, bean)
        // With replayParams cleared, the next setBottomInputText shows the hint.
        window.replayParams = null
        window.setBottomInputText()
        window.addCommentCount()
    }

    override fun responseOnError(error: String?) {
        super.responseOnError(error)
        window.setBottomInputText()
    }
}
