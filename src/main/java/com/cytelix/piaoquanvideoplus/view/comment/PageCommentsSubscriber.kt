/*
 * Receives one page of top-level comments for CommentWindow, for either the first load or a
 * load-more. It then updates the list, the load-more footer and the empty or loading views to
 * match.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.CommentBeanWrapper

class PageCommentsSubscriber(
    showLoading: Boolean,
    private val window: CommentWindow,
    private val loadMore: Boolean
) : BaseResponseSubscriber<CommentBeanWrapper>(showLoading) {

    override fun responseOnNext(t: CommentBeanWrapper) {
        // The page goes through the window's duplicate filter first, and emptiness is judged on
        // what remains.
        val beans = window.filterDuplicateComments(window.mCommentAdapter, t.objs)

        // The page number advances on every successful response, even an empty one.
        window.pageNum++
        if (loadMore) {
            if (beans.isEmpty()) {
                window.mCommentAdapter.loadMoreModule.loadMoreEnd()
            } else {
                window.mCommentAdapter.loadMoreModule.loadMoreComplete()
                window.mCommentAdapter.addData(beans)
            }

        } else {
            // An empty first page shows the empty text and returns, so the list stays hidden.
            if (beans.isEmpty()) {
                val emptyView = window.findViewById<TextView>(R.id.comment_empty_text)
                emptyView.visibility = View.VISIBLE
                return
            }

            window.findViewById<RelativeLayout>(R.id.loading_empty_container).visibility =
                View.GONE
            val mCommentRv = window.findViewById<RecyclerView>(R.id.comment_recycler_view)
            mCommentRv.visibility = View.VISIBLE
            window.mCommentAdapter.setNewInstance(beans)
        }
    }

    override fun responseOnError(s: String) {
        super.responseOnError(s)

        // A failed first load shows the empty container and text; a failed load-more only marks
        // the footer complete.
        if (!loadMore) {
            window.findViewById<RelativeLayout>(R.id.loading_empty_container).visibility =
                View.VISIBLE
            val emptyView = window.findViewById<TextView>(R.id.comment_empty_text)
            emptyView.visibility = View.VISIBLE
        } else {
            window.mCommentAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    override fun requestComplete() {
        super.requestComplete()

        // Hides the loading image once the request completes.
        val loadingIv = window.findViewById<ImageView>(R.id.comment_loading_image)
        loadingIv.visibility = View.GONE
    }
}
