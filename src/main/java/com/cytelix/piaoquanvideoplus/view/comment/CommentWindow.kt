/*
 * Shows a video's comments in a bottom popup with paging, and lets the user post top-level
 * comments and replies, praise or step on them, and delete or report them. onCreate builds the
 * adapter and wires the row listeners; onShow loads the first page once, and the adapter's
 * load-more module drives later pages through onLoadMore. Writing goes through replayParams: a row
 * or the input bar sets the target, showReplyInputWindow fills in the text, and sendComment picks
 * the request from its replyType. Praise, step and delete change the local beans and refresh rows
 * with notifyItemChanged payloads before their request returns, and each request is added to
 * rxManager. addCommentCount keeps videoBean.commentCount, the header text and an EventBus event
 * in step with each add or delete.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBean
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.VideoCommentCountEvent
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.bean.CommentBeanWrapper
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView

import org.greenrobot.eventbus.EventBus

/**
 * Values for ReplayParams.replyType: sendComment posts to the video for -1, and sends a reply for
 * 0 (to a top-level comment) or 1 (to a second-level one).
 */
const val REPLY_TYPE_VIDEO = -1
const val REPLY_TYPE_FIRST_COMMENT = 0
const val REPLY_TYPE_SECOND_COMMENT = 1
const val COMMENT_FROM_TYPE_DETAIL_HEADER = 1
const val COMMENT_FROM_TYPE_COMMENT_VIEW = 2
const val COMMENT_FROM_TYPE_COMMENT_SECOND_VIEW = 3
const val SECOND_PAGE_NUM = 10

/**
 * Also serves as the adapter's load-more listener, so reaching the end of the list calls
 * onLoadMore for the next page.
 */
class CommentWindow : BottomPopupView, OnLoadMoreListener {

    /**
     * Created in onCreate; the listeners and subscribers in this package read it, so touching it
     * before onCreate throws UninitializedPropertyAccessException.
     */
    internal lateinit var mCommentAdapter: CommentAdapter
    /**
     * Target and text of the comment being written. The input callbacks write content into it, and
     * sendComment reads replyType to choose the request. It stays null until the input bar or a
     * reply action sets it.
     */
    var replayParams: ReplayParams? = null
    val rxManager = RxManager()
    /**
     * Next page to request, starting at 1; getPageComments advances it after every response, empty
     * or not.
     */
    var pageNum = 1
    /**
     * Used both as the request size and as the threshold below which a loaded page ends paging.
     */
    private val pageSize = 10
    val secondCommentPageSize = 10
    private var isFirstShow = true // 是否是第一次显示弹窗,只有第一次显示才加载评论
    /**
     * Null when the window is built with the one-argument constructor; then onShow loads nothing
     * and count updates are skipped.
     */
    internal var videoBean: VideoBean? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, videoBean: VideoBean) : super(context) {
        this.videoBean = videoBean
    }

    override fun onCreate() {
        super.onCreate()
        // Reset here so that the first onShow after creation loads the list.
        isFirstShow = true
        findViewById<ImageView>(R.id.comment_window_close).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.comment_input_text).setOnClickListener {
            // Only a missing target becomes a video-level one (replyType -1); an existing reply
            // target and its text are kept.
            if(replayParams == null && videoBean != null){
                replayParams = ReplayParams(videoBean!!.id, -1)
            }
            showReplyInputWindow()
        }
        // The adapter receives the video owner's uid, or 0 when the video or its user is absent.
        mCommentAdapter = CommentAdapter(videoBean?.user?.uid ?: 0, R.layout.layout_item_comment, mutableListOf())
        findViewById<RecyclerView>(R.id.comment_recycler_view).adapter = mCommentAdapter
        findViewById<RecyclerView>(R.id.comment_recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mCommentAdapter.loadMoreModule.setOnLoadMoreListener(this)
        mCommentAdapter.loadMoreModule.loadMoreView = CustomLoadMoreView("期待你的精彩评论", R.color.c_cccccc)
        mCommentAdapter.setSecondCommentActionListener(object : SecondCommentActionListener {
            // Looks the root comment up by id so that its secondVOs can be edited. If it is not
            // found, commentDelete skips the local removal but still sends the request.
            override fun onSecondCommentDeleteClick(rootCommentId: String,rootCommentPosition: Int, secondCommentPosition: Int,secondCommentId: String) {
                val rootComment = mCommentAdapter.data.find {
                    it.id == rootCommentId
                }
                // secondCommentPosition is used as an index into the root's secondVOs;
                // commentDelete ignores it when it is out of range.
                commentDelete(secondCommentId, secondCommentPosition, true, rootComment)
            }

            override fun onSecondCommentPraiseClick(commentPosition: Int, secondCommentPosition: Int, secondComment: SecondCommentBean) {
                val secondCommentBean = secondComment
                // Praise toggles only while the reply is not stepped on: a praised reply is
                // cancelled with type 1, and an unmarked one is praised with type 0. A stepped-on
                // reply is left unchanged. Counts change locally before the request, whose handler
                // only logs.
                if (secondCommentBean.praise == 1 && secondCommentBean.stamp == 0) {
                    secondCommentBean.praise = 0
                    secondCommentBean.praiseNumber = secondCommentBean.praiseNumber - 1
                    rxManager.add(RequestService.getInstance().commentPraise(secondCommentBean.id,1).subscribe(object : BaseResponseSubscriber<String>(){
                        override fun responseOnNext(t: String?) {
                            Log.e("onSecondCommentPraiseClick","取消点赞二级评论成功")
                        }
                    }))
                }else if(secondCommentBean.praise == 0 && secondCommentBean.stamp == 0){
                    secondCommentBean.praise = 1
                    secondCommentBean.praiseNumber = secondCommentBean.praiseNumber + 1
                    rxManager.add(RequestService.getInstance().commentPraise(secondCommentBean.id,0).subscribe(object : BaseResponseSubscriber<String>(){
                        override fun responseOnNext(t: String?) {
                            Log.e("onSecondCommentPraiseClick","点赞二级评论成功")
                        }
                    }))
                }
                // The root row is refreshed in every case, including when nothing changed.
                mCommentAdapter.notifyItemChanged(commentPosition, 1005)
            }

            override fun onSecondCommentStepClick(commentPosition: Int, secondCommentPosition: Int, secondComment: SecondCommentBean) {
                val secondCommentBean = secondComment
                // Mirrors the praise toggle: stepping acts only while the reply is not praised,
                // with type 0 to step and type 1 to cancel.
                if (secondCommentBean.praise == 0 && secondCommentBean.stamp == 0){
                    secondCommentBean.stamp = 1
                    secondCommentBean.stampNumber = secondCommentBean.stampNumber + 1
                    rxManager.add(RequestService.getInstance().commentStep(secondCommentBean.id,0).subscribe(object : BaseResponseSubscriber<String>(){
                        override fun responseOnNext(t: String?) {
                            Log.e("onSecondCommentStepClick","点踩二级评论成功")
                        }
                    }))
                }else if(secondCommentBean.praise == 0 && secondCommentBean.stamp == 1){
                    secondCommentBean.stamp = 0
                    secondCommentBean.stampNumber = secondCommentBean.stampNumber - 1
                    rxManager.add(RequestService.getInstance().commentStep(secondCommentBean.id,1).subscribe(object : BaseResponseSubscriber<String>(){
                        override fun responseOnNext(t: String?) {
                            Log.e("onSecondCommentStepClick","取消点踩二级评论成功")
                        }
                    }))
                }
                mCommentAdapter.notifyItemChanged(commentPosition, 1005)
            }

            override fun onSecondCommentReplyClick(
                commentPosition: Int,
                secondCommentPosition: Int,
                secondComment: SecondCommentBean
            ) {
                // Reply to a second-level comment: the root row's id becomes topCommentId, the
                // tapped reply becomes the replied target, and its nickname is shown in the input.
                // videoBean must be non-null here, or !! throws.
                replayParams = ReplayParams(videoBean!!.id, 1, topCommentId = mCommentAdapter.data[commentPosition].id,
                    repliedCommentId = secondComment.id, repliedNickName = secondComment.nickName)
                showReplyInputWindow()
            }
        })

        // Only these child ids reach the click listener below.
        mCommentAdapter.addChildClickViewIds(R.id.second_action_container,
            R.id.comment_container,
            R.id.comment_praise_icon,
            R.id.comment_step_icon
        )
        // Items that are not a CommentBean are ignored.
        mCommentAdapter.setOnItemChildClickListener { adapter, view, position ->
            val comment = adapter.getItem(position) as? CommentBean ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.second_action_container -> {
                    // Flips the row's action-container flag and refreshes the row with a different
                    // payload for each state.
                    if (comment.isActionContainerSelected) {
                        comment.isActionContainerSelected = false
                        adapter.notifyItemChanged(position, 1001)
                    } else {
                        comment.isActionContainerSelected = true
                        adapter.notifyItemChanged(position, 1002)
                    }
                }

                R.id.comment_container -> {
                    // Tapping a top-level comment starts a reply to it (type 0) with no replied
                    // second comment; sendComment then sends an empty id in its place.
                    replayParams = ReplayParams(videoBean!!.id, 0, topCommentId = comment.id, repliedCommentId = null)
                    showReplyInputWindow()
                }

                // Both icons share praiseOrStep; the flag tells it which one was tapped.
                R.id.comment_praise_icon -> praiseOrStep(position, comment, true)
                R.id.comment_step_icon -> praiseOrStep(position, comment, false)
            }
        }
        mCommentAdapter.addChildLongClickViewIds(R.id.comment_container)
        // The author check comes first, so a video owner who long-presses their own comment gets
        // the normal delete rather than the owner delete.
        mCommentAdapter.setOnItemChildLongClickListener { _, view, position ->
            when (view.id) {
                R.id.comment_container -> {
                    val comment = mCommentAdapter.data[position]
                    Log.e("devtag", "setOnItemChildLongClickListener: ${comment.content}")
                    // Both flags need a logged-in user, so a guest always gets the report-only
                    // popup.
                    val isSelf = currentUser != null && comment.uid == currentUser?.uid
                    val isVideoAuthor = currentUser != null && videoBean?.user?.uid == currentUser?.uid
                    val builder = XPopup.Builder(context)
                    when {
                        isSelf -> {
                            builder.atView(view).asCustom(
                                CommentLongClickAttachPopup(context, true,
                                    object : CommentLongClickAttachPopup.OnLongClickListener {
                                        override fun onReport() {
                                            ToastUtil.showToast("举报成功")
                                        }

                                        override fun onDelete() {
                                            Log.e("devtagxxxx", "isSelf1 onDelete: ${comment.content}")
                                            // No root bean is passed, so the video count falls by
                                            // exactly one, whatever replies this comment has.
                                            commentDelete(comment.id,position,false)
                                        }
                                    })
                            ).show()
                        }
                        isVideoAuthor -> {
                            builder.atView(view).asCustom(
                                CommentLongClickAttachPopup(context, true,
                                    object : CommentLongClickAttachPopup.OnLongClickListener {
                                        override fun onReport() {
                                            ToastUtil.showToast("举报成功")
                                        }

                                        override fun onDelete() {
                                            Log.e("devtagxxxx", "isVideoAuthor true onDelete: ${comment.content}")
                                            // Deletes through the video-owner request instead of
                                            // the normal delete.
                                            commentDelete(comment.id,position,false, isVideoAuthorDelete = true)
                                        }

                                    })
                            ).show()
                        }
                        else -> {
                            // For anyone else the popup is given false, its delete does nothing,
                            // and report goes to commentReport.
                            builder.atView(view).asCustom(
                                CommentLongClickAttachPopup(context, false,
                                    object : CommentLongClickAttachPopup.OnLongClickListener {
                                        override fun onReport() {
                                            Log.e("devtagxxxx", "isVideoAuthor false onDelete: ${comment.content}")
                                            commentReport(comment.id)
                                        }

                                        override fun onDelete() {}
                                    })
                            ).show()
                        }
                    }

                }
            }
            // Consumes the long press.
            true
        }
        // Sends with the current replayParams; a null target or blank content only shows the
        // empty-content toast.
        findViewById<TextView>(R.id.bottom_send_comment).setOnClickListener {
            sendComment()
        }
    }

    /**
     * Shows the success toast at once, before the request is sent. Nothing is sent when videoBean
     * is null, and the response is only logged.
     */
    internal fun commentReport(commentId: String) {
        ToastUtil.showToast("举报成功")
        videoBean?.let {
            rxManager.add(RequestService.getInstance().commentReport(it.id,commentId)
                .subscribe(object : BaseResponseSubscriber<String>() {
                    override fun responseOnNext(t: String?) {
                        Log.e("devtagxxxx", "commentReport: $t")
                    }
                })
            )
        }
    }

    /**
     * Updates the list and counts first, then sends the delete request; the toast is shown up
     * front whatever the result. For a second-level comment, position indexes
     * rootCommentBean.secondVOs, and an out-of-range index or a missing root leaves the list
     * untouched.
     */
    internal fun commentDelete(commentId: String, position: Int, isSecondComment: Boolean, rootCommentBean: CommentBean? = null,isVideoAuthorDelete: Boolean = false) {
        ToastUtil.showToast("删除成功")
        if(isSecondComment){
            // 二级评论删除
            if (rootCommentBean != null) {
                val secondVOs = rootCommentBean.secondVOs
                if (secondVOs.size > position && position >= 0) {
                    secondVOs.removeAt(position)
                    val rootCommentPosition = mCommentAdapter.data.indexOfFirst { it.id == rootCommentBean.id }
                    if (rootCommentPosition != -1) {
                        // The count falls by one only while the root is still in the adapter.
                        addCommentCount(add = false, isSecondComment = true)
                        rootCommentBean.secondNumber -= 1
                        mCommentAdapter.notifyItemChanged(rootCommentPosition, 1005)
                    }
                }
            }
        }else{
            // 一级评论删除
            mCommentAdapter.remove(position)
            // A top-level delete also removes its replies from the video count: with commentCount
            // 10 and commentSecondCommentCount 3, the new count is 6. The callers in this file
            // pass no root bean, so the extra is 0.
            addCommentCount(add = false, isSecondComment = false, commentSecondCommentCount = rootCommentBean?.secondNumber ?: 0)
            // An emptied list switches the window to the empty-state views.
            if (mCommentAdapter.data.size == 0) {
                findViewById<RecyclerView>(R.id.comment_recycler_view).visibility = GONE
                findViewById<RelativeLayout>(R.id.loading_empty_container).visibility = VISIBLE
                findViewById<TextView>(R.id.comment_empty_text).visibility = VISIBLE
            }
        }
        // 如果是up主删除了别人的评论（up主权限删除）
        if(isVideoAuthorDelete){
            // An owner deletion uses upDelete with the video id (0 if videoBean is null) and the
            // comment id.
            Log.e("commentDelete","up主删除别人的评论")
            // up主删除评论请求
            rxManager.add(UserService.getInstance().upDelete(videoBean?.id?:0,commentId).subscribe(object : BaseResponseSubscriber<String>(){
                override fun responseOnNext(t: String?) {
                }

            }))
        }else{
            // 自己删除自己的评论（普通删除）
            Log.e("commentDelete","自己删除自己的评论")
            // The second argument is 2 for a second-level comment and 1 for a top-level one.
            rxManager.add(RequestService.getInstance().commentDelete(commentId,if(isSecondComment)2 else 1).subscribe(object : BaseResponseSubscriber<String>(){
                override fun responseOnNext(t: String?) {
                    Log.e("commentDelete","评论删除成功")
                }
            }))
        }

    }

    /**
     * The branches are checked in order, so an existing praise or step is removed first, whichever
     * icon was tapped. Only a comment with neither mark gains a praise or a step. Example: praise
     * 1 and praiseNumber 5, then step tapped → praise 0, praiseNumber 4, stamp unchanged.
     */
    internal fun praiseOrStep(position: Int, comment: CommentBean, isPraise: Boolean) {
        if (comment.praise == 1) {
            // 已经点过赞了，再次点击去掉赞
            comment.praise = 0
            comment.praiseNumber = comment.praiseNumber - 1
            // For both the praise and the step request, type 1 cancels and type 0 applies.
            rxManager.add(RequestService.getInstance().commentPraise(comment.id,1).subscribe(object : BaseResponseSubscriber<String>(){
                override fun responseOnNext(t: String?) {
                    Log.e("onSecondCommentPraiseClick","取消点赞一级评论成功")
                }
            }))
        }else if(comment.stamp == 1){
            // 点过踩，再次点击去掉踩
            comment.stamp = 0
            comment.stampNumber = comment.stampNumber - 1
            rxManager.add(RequestService.getInstance().commentStep(comment.id,1).subscribe(object : BaseResponseSubscriber<String>(){
                override fun responseOnNext(t: String?) {
                    Log.e("onSecondCommentPraiseClick","取消点踩一级评论成功")
                }
            }))
        }else if (comment.praise == 0 && isPraise){
            // 未点赞过，点赞生效
            comment.praise = 1
            comment.praiseNumber = comment.praiseNumber + 1
            rxManager.add(RequestService.getInstance().commentPraise(comment.id,0).subscribe(object : BaseResponseSubscriber<String>(){
                override fun responseOnNext(t: String?) {
                    Log.e("onSecondCommentPraiseClick","点赞一级评论成功")
                }
            }))
        }else if(comment.stamp == 0 && !isPraise){
            // 未点踩过，点踩生效
            comment.stamp = 1
            comment.stampNumber = comment.stampNumber + 1
            rxManager.add(RequestService.getInstance().commentStep(comment.id,0).subscribe(object : BaseResponseSubscriber<String>(){
                override fun responseOnNext(t: String?) {
                    Log.e("onSecondCommentPraiseClick","点踩一级评论成功")
                }
            }))
        }
        // The row is refreshed even when no branch ran.
        mCommentAdapter.notifyItemChanged(position, 1004)
    }

    /**
     * Every callback writes into replayParams with !!, so callers must set replayParams before
     * calling this. Each keystroke is also mirrored to the bottom bar.
     */
    fun showReplyInputWindow() {
        val inputWindow = CommentInputWindow(context)
        inputWindow.setInputActionListener(object : CommentInputWindow.InputActionListener {
            override fun onMoreClick(content: String) {
                replayParams!!.content = content
                // The larger editor opens with the short text. Confirming from it sends
                // moreContent as the content, while tapping outside sends the short text instead.
                showMoreInputDialog(context, content, object : MoreInputDialog.MoreInputActionListener {
                    override fun onEnterLastPlaceClick(moreContent: String) {
                        // 发送
                        replayParams!!.content = moreContent
                        sendComment()
                    }

                    override fun onOutsideClick() {
                        // 发送
                        replayParams!!.content = content
                        sendComment()
                    }

                    override fun onInput(inputWindowContent: String, moreContent: String) {
                        // 输入
                        replayParams!!.content = inputWindowContent
                        replayParams!!.moreContent = moreContent
                        setBottomInputText()
                    }
                })
            }

            override fun onSendClick(content: String) {
                // 发送
                replayParams!!.content = content
                sendComment()
            }

            override fun onInput(content: String) {
                // 输入
                replayParams!!.content = content
                setBottomInputText()
            }
        })
        XPopup.Builder(context)
            .autoOpenSoftInput(true)
            .setPopupCallback(object : SimpleCallback() {
                // Once the popup is created, prefills the input with any pending text and the
                // replied nickname, so reopening resumes an unfinished comment.
                override fun onCreated() {
                    super.onCreated()
                    replayParams?.run {
                        inputWindow.setInitText(content)
                        inputWindow.setRepliedNickName(this.repliedNickName ?: "")
                    }
                }
            }).asCustom(inputWindow).show()
    }

    /**
     * Chooses the request from replyType: -1 posts to the video, 0 or 1 sends a reply, and any
     * other value sends nothing.
     */
    fun sendComment(){
        if (replayParams?.content.isNullOrBlank()) {
            ToastUtil.showToast("请输入评论内容")
            return
        }
        replayParams?.let {
            if(it.replyType == -1){
                // 直接评论
                rxManager.add(RequestService.getInstance().sendComment(it.videoId,it.content).subscribe(object : BaseResponseSubscriber<CommentBean>(){
                    override fun responseOnNext(t: CommentBean?) {
                        if (t == null) {
                            ToastUtil.showToast("发送评论失败")
                        } else {
                            ToastUtil.showToast("发送评论成功")
                            // The new comment goes first. The empty-state views then give way to
                            // the list, and the count rises by one.
                            mCommentAdapter.addData(0,t)
                            if (mCommentAdapter.data.size > 0) {
                                findViewById<RecyclerView>(R.id.comment_recycler_view).visibility = VISIBLE
                                findViewById<RelativeLayout>(R.id.loading_empty_container).visibility = GONE
                                findViewById<TextView>(R.id.comment_empty_text).visibility = GONE
                            }
                            addCommentCount()
                            findViewById<RecyclerView>(R.id.comment_recycler_view).scrollToPosition(0)
                            dismiss()
                        }
                    }
                }))
            }else if(it.replyType == 0 || it.replyType == 1){
                // 回复评论
                rxManager.add(RequestService.getInstance().sendSecondComment(it.topCommentId,it.repliedCommentId ?: "",it.replyType,it.content).subscribe(object : BaseResponseSubscriber<SecondCommentBean>(){
                    override fun responseOnNext(t: SecondCommentBean?) {
                        if (t == null) {
                            ToastUtil.showToast("发送评论失败")
                        } else {
                            ToastUtil.showToast("发送评论成功")
                            // The reply is attached to the top-level comment whose id matches the
                            // response's topCommentId, placed first in its secondVOs.
                            val commentBean = mCommentAdapter.data.find {
                                var result = false
                                if(it.id == t.topCommentId){
                                    result = true
                                }
                                result
                            }
                            if (commentBean != null) {
                                commentBean.secondVOs.add(0,t)
                                commentBean.secondNumber = commentBean.secondNumber + 1
                            }
                            var position = mCommentAdapter.data.indexOfFirst { it.id == t.topCommentId }
                            mCommentAdapter.notifyItemChanged(position,1003)
                            // A reply also counts toward the video total, so the total rises by
                            // one.
                            addCommentCount(isSecondComment = true)
                            dismiss()
                        }
                    }
                }))
            }
        }
    }

    /**
     * Handles three cases: add gives +1 (isSecondComment is then ignored), removing a reply gives
     * -1, and removing a top-level comment gives -1 minus commentSecondCommentCount. The new value
     * is stored on videoBean, shown in the header and posted as a VideoCommentCountEvent so other
     * subscribers can sync. Nothing happens without a videoBean.
     */
    internal fun addCommentCount(add: Boolean = true,isSecondComment: Boolean = false,commentSecondCommentCount: Int = 0) {
        videoBean?.let {bean ->
            var newCount = bean.commentCount
            if (add) {
                newCount = bean.commentCount + 1
            } else if(isSecondComment) {
                newCount = bean.commentCount - 1
            } else{
                newCount = (bean.commentCount - 1) - commentSecondCommentCount
            }
            bean.commentCount = newCount
            setCommentCountText(newCount)
            EventBus.getDefault().post(VideoCommentCountEvent(bean.id, newCount))
        }
    }

    /**
     * The header is hidden for zero or negative counts; a count of 3 shows "3条评论".
     */
    private fun setCommentCountText(newCount: Int) {
        if (newCount > 0) {
            findViewById<TextView>(R.id.comment_count_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.comment_count_text).text = "${newCount}条评论"
        } else {
            findViewById<TextView>(R.id.comment_count_text).visibility = View.GONE
        }
    }

    /**
     * With loadMore false, a result replaces the adapter data, and an empty result shows the
     * empty-state views. With loadMore true, a result is appended and a page shorter than pageSize
     * ends paging, while an empty page ends it with loadMoreEnd(true). Example: pageSize 10 and 7
     * items on a load-more call loadMoreComplete, then loadMoreEnd.
     */
    private fun getPageComments(loadMore: Boolean = false) {
        videoBean?.let { videoBean ->
            rxManager.add(RequestService.getInstance().getVideoComments(pageSize ,pageNum,videoBean.id).subscribe(object : BaseResponseSubscriber<CommentBeanWrapper>(){
                override fun responseOnNext(wrapper: CommentBeanWrapper?) {
                    val t = wrapper?.objs
                    // Advanced before the result is checked, so an empty response also moves to
                    // the next page.
                    pageNum++
                    if (t.isNullOrEmpty()) {
                        // 没有更多数据了
                        if (!loadMore) {
                            findViewById<RecyclerView>(R.id.comment_recycler_view).visibility = GONE
                            findViewById<RelativeLayout>(R.id.loading_empty_container).visibility = VISIBLE
                            findViewById<TextView>(R.id.comment_empty_text).visibility = VISIBLE
                        } else {
                            mCommentAdapter.loadMoreModule.loadMoreEnd(true)
                        }
                    } else {
                        if (!loadMore) {
                            mCommentAdapter.setNewInstance(t.toMutableList())
                        } else {
                            mCommentAdapter.addData(t.toMutableList())
                            mCommentAdapter.loadMoreModule.loadMoreComplete()
                            if(t.size < pageSize){
                                // 没有更多数据了
                                mCommentAdapter.loadMoreModule.loadMoreEnd()
                            }
                        }
                    }
                }
            }))
        }
    }

    override fun onLoadMore() {
        getPageComments(loadMore = true)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.comment_window_popup
    }


    /**
     * Shows pending text in the input bar in dark text, or the hint in grey when there is none.
     */
    fun setBottomInputText() {
        Log.e("devtag", "setBottomInputText $replayParams")
        val content = replayParams?.content?:""
        if (content.isNotEmpty()) {
            findViewById<TextView>(R.id.comment_input_text).setTextColor(ContextCompat.getColor(context, R.color.c333333))
            findViewById<TextView>(R.id.comment_input_text).text = content
        } else {
            findViewById<TextView>(R.id.comment_input_text).setTextColor(ContextCompat.getColor(context, R.color.c_999999))
            findViewById<TextView>(R.id.comment_input_text).text = context.getString(R.string.input_hint)
        }
    }

    /**
     * Loads the count and the first page only on the first show after onCreate, so later shows
     * keep the list and the paging state.
     */
    override fun onShow() {
        super.onShow()
        if (isFirstShow) {
            if (videoBean != null) {
                setCommentCountText(videoBean!!.commentCount)
                getPageComments()
            }
            isFirstShow = false
        }
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.e("devtag", "onDetachedFromWindow")
    }

    /**
     * 过滤重复的一级评论
     */
    fun filterDuplicateComments(
        adapter: CommentAdapter,
        newData: MutableList<CommentBean>?
    ): MutableList<CommentBean> {
        // Removes, from newData itself, each comment whose id is already in the adapter, and
        // returns that same list; null or empty input yields a new empty list. Example: adapter
        // ids [a, b] and newData [b, c] → newData becomes [c].
        if (newData.isNullOrEmpty()) return mutableListOf()
        val iterator = newData.iterator()
        while (iterator.hasNext()) {
            val newComment = iterator.next()
            val isDuplicate = adapter.data.any { it.id == newComment.id }
            if (isDuplicate) {
                Log.e("comment", "找到重复的一级评论 ${newComment.content}")
                iterator.remove()
            }
        }
        return newData
    }

    /**
     * Duplicates, matched by id, are removed from moreSecondComments itself, and that same list is
     * returned. If moreSecondComments is null or empty, a new empty list is returned instead; if
     * originSecondComments is, moreSecondComments is returned as is.
     */
    fun filterDuplicateSecondComments(originSecondComments: MutableList<SecondCommentBean>?, moreSecondComments: MutableList<SecondCommentBean>?): MutableList<SecondCommentBean>{
        if (moreSecondComments.isNullOrEmpty()) return mutableListOf()
        if (originSecondComments.isNullOrEmpty()) return moreSecondComments
        val iterator = moreSecondComments.iterator()
        while (iterator.hasNext()) {
            val moreSecondComment = iterator.next()
            // Example: origin ids [x, y] and more ids [y, z] → more becomes [z].
            val isDuplicate = originSecondComments.any { originSecondComment ->
                originSecondComment.id == moreSecondComment.id
            }
            if (isDuplicate) {
                // 找到重复的了，直接remove
                Log.e("comment", "找到重复的二级评论 ${moreSecondComment.content}")
                iterator.remove()
            }
        }
        return moreSecondComments
    }

    override fun doAfterDismiss() {
        super.doAfterDismiss()
        Log.e("comment-window", "doAfterDismiss")
    }

    override fun doAfterShow() {
        super.doAfterShow()
        Log.e("comment-window", "doAfterShow")
    }
}
