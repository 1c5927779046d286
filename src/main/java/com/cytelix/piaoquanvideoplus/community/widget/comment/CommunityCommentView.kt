/*
 * Shows the comment panel for one video. It starts from a first page of comments passed in and
 * loads further pages from the server when the list scrolls to its end. It keeps the list in step
 * with praise, send and delete events that arrive over EventBus. The adapter holds the list data,
 * and CommentHandler opens reply input and handles long clicks. The constructor registers the view
 * on the default EventBus, so unRegister must be called when the view is discarded, or the bus
 * keeps delivering events to it.
 */
package com.cytelix.piaoquanvideoplus.community.widget.comment

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.CommentBeanWrapper
import com.cytelix.piaoquanvideoplus.common.CommentPraiseEvent
import com.cytelix.piaoquanvideoplus.common.CommentSendEvent
import com.cytelix.piaoquanvideoplus.community.adapter.CommunityCommentAdapter

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("ViewConstructor")
class CommunityCommentView(
    context: Context,
    private val videoId: Int,
    videoAuthorId: Int,
    private var commentCount: Int,
    firstPageComments: List<CommentBean>
) : FrameLayout(context), OnLoadMoreListener {

    private val mRxManager = RxManager()
    /**
     * The first request asks for page 2, because page 1 arrives through the constructor as
     * firstPageComments.
     */
    private var mPageNum = 2
    private val mCommentHandler = CommentHandler()

    private lateinit var mCommunityCommentAdapter: CommunityCommentAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_community_comment_view, this)
        mCommunityCommentAdapter = CommunityCommentAdapter(ArrayList(), videoAuthorId)
        findViewById<RecyclerView>(R.id.community_comment_view_recycler_view).adapter =
            mCommunityCommentAdapter
        findViewById<RecyclerView>(R.id.community_comment_view_recycler_view).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        setCountText()
        // Reaching the end of the list calls onLoadMore, which requests the page held in mPageNum.
        mCommunityCommentAdapter.loadMoreModule.setOnLoadMoreListener(this)
        mCommunityCommentAdapter.setNewInstance(firstPageComments.toMutableList())

        // Registration lets the @Subscribe methods below receive events, and it stays active until
        // unRegister runs.
        EventBus.getDefault().register(this)

        // Tapping a row opens a reply aimed at that row's comment, while the input box below opens
        // one with no target comment.
        mCommunityCommentAdapter.setOnItemClickListener { _, _, position ->
            val item = mCommunityCommentAdapter.getItem(position) as CommentBean
            mCommentHandler.replyComment(
                context,
                videoId,
                2,
                item
            )
        }
        mCommentHandler.handleAdapterLongClick(
            context,
            videoAuthorId,
            videoId,
            mCommunityCommentAdapter
        )

        findViewById<TextView>(R.id.community_comment_view_input_text).setOnClickListener {
            mCommentHandler.replyComment(
                context,
                videoId,
                2
            )
        }
    }

    override fun onLoadMore() {
        requestComment(videoId)
    }

    fun close() {
        // This only simulates a tap on the close image, so it runs whatever callback
        // setCloseListener installed, or nothing if none was set.
        findViewById<ImageView>(R.id.community_comment_view_close_image).performClick()
    }

    fun setCloseListener(callback: () -> Unit) {
        findViewById<ImageView>(R.id.community_comment_view_close_image).setOnClickListener {
            callback()
        }
    }

    @Subscribe
    fun onPraiseEvent(commentPraiseEvent: CommentPraiseEvent) {
        // Only commentType 1 is handled, and only top-level rows are searched by id. A
        // praiseStatus of 1 turns a count of 5 into 6, and any other status turns it into 4.
        if (commentPraiseEvent.commentType == 1) {
            val index = mCommunityCommentAdapter.data.indexOfFirst {
                it.id == commentPraiseEvent.commentId
            }
            if (index >= 0) {
                val commentBean = mCommunityCommentAdapter.data[index]
                commentBean.praise = commentPraiseEvent.praiseStatus
                commentBean.praiseNumber =
                    if (commentPraiseEvent.praiseStatus == 1)
                        commentBean.praiseNumber + 1 else commentBean.praiseNumber - 1
                // The payload 1 asks the adapter for a partial rebind of the row instead of a full
                // rebind.
                mCommunityCommentAdapter.notifyItemChanged(index, 1)
            }
        }
    }

    /* 请求更多评论 */
    private fun requestComment(videoId: Int) {
        // Requests 10 comments of page mPageNum for this video.
        mRxManager.add(
            RequestService.getInstance().getVideoComments(
                10, mPageNum, videoId
            ).subscribe(object : BaseResponseSubscriber<CommentBeanWrapper>() {
                override fun responseOnNext(t: CommentBeanWrapper) {
                    // A null objs is treated as an empty page, and comments already in the adapter
                    // are dropped.
                    val list =
                        CommentBean.filterDuplicateComments(
                            mCommunityCommentAdapter.data,
                            t.objs ?: mutableListOf()
                        )
                    /* 过滤掉重复的，如果为空，则加载完成 */
                    if (list.isEmpty()) {
                        // An empty result after filtering marks loading as finished, so no further
                        // pages are requested.
                        mCommunityCommentAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mCommunityCommentAdapter.addData(list)
                        mCommunityCommentAdapter.loadMoreModule.loadMoreComplete()
                    }
                    // The page number advances after every response, including the one that ended
                    // loading.
                    mPageNum++
                }
            })
        )
    }

    /**
     * The heading is a fixed label, so changes to commentCount do not alter this text.
     */
    private fun setCountText() {
        findViewById<TextView>(R.id.community_comment_view_count_text).text =
            "精彩评论"
    }

    @Subscribe
    fun onCommentSendEvent(commentSendEvent: CommentSendEvent) {
        // Events for other videos are ignored.
        if (commentSendEvent.videoId == videoId) {
            /* 如果发送评论成功了,记录数+1并显示在列表里 */
            commentCount++
            setCountText()
            // When from is 2 the send came from the comment input, and CommentHandler is cleared.
            val isFromCommentInput = commentSendEvent.from == 2
            if (isFromCommentInput) {
                mCommentHandler.clear()
            }
            // A replyType of -1 is a new top-level comment and goes to the head of the list. A
            // replyType of 0 or 1 is a reply, which is inserted first into its parent's secondVOs.
            when (commentSendEvent.replyType) {
                -1 -> {
                    commentSendEvent.commentBean?.let {
                        mCommunityCommentAdapter.addData(0, it)
                        // The list scrolls to the new comment only for sends from the comment
                        // input.
                        if (isFromCommentInput) {
                            findViewById<RecyclerView>(R.id.community_comment_view_recycler_view)
                                .scrollToPosition(0)
                        }
                    }
                }
                0,
                1 -> {
                    commentSendEvent.secondCommentBean?.let {
                        // With an empty list, size is -1 and the range 0..-1 is empty, so the loop
                        // does not run.
                        val size = mCommunityCommentAdapter.data.size - 1
                        for (i in 0..size) {
                            val commentBean = mCommunityCommentAdapter.data[i]
                            // The parent is matched by topCommentId. A missing secondVOs list is
                            // created before the insert, and payload 2 rebinds the reply section.
                            if (commentBean.id == it.topCommentId) {
                                if (commentBean.secondVOs.isNullOrEmpty()) {
                                    commentBean.secondVOs = ArrayList()
                                }
                                commentBean.secondVOs.add(0, it)
                                commentBean.secondNumber++
                                mCommunityCommentAdapter.notifyItemChanged(
                                    i,
                                    2
                                )
                            }
                            if (i == size) return@let
                        }
                    }
                }
            }
        }
    }

    // 评论删除成功
    @Subscribe
    fun onCommentDeleteEvent(commentDeleteEvent: CommentHandler.CommentDeleteEvent) {
        if (commentDeleteEvent.videoId == videoId) {
            // A copy of the list is iterated so that removing from the adapter data does not
            // disturb the loop.
            mCommunityCommentAdapter.data.toList().forEachIndexed { index, commentBean ->
                if (commentDeleteEvent.isSecondComment) {
                    // The replies are also iterated from a copy, so removing an entry from
                    // secondVOs during the walk is possible.
                    commentBean.secondVOs?.toList()?.forEach {
                        if (it.id == commentDeleteEvent.commentId) {
                            commentBean.secondVOs.remove(it)
                            commentBean.secondNumber--
                            // 通知二级评论数更新
                            mCommunityCommentAdapter.notifyItemChanged(
                                index,
                                2
                            )
                            // The stored count drops by one for each matching reply that is
                            // removed.
                            commentCount--
                            setCountText()
                        }
                    }
                } else {
                    // A top-level comment is removed from the adapter by its index in the copied
                    // list.
                    if (commentBean.id == commentDeleteEvent.commentId) {
                        mCommunityCommentAdapter.remove(index)
                        commentCount--
                        setCountText()
                    }
                }
            }
        }
    }

    /**
     * Stops event delivery to this view.
     */
    fun unRegister() {
        EventBus.getDefault().unregister(this)
    }
}
