/*
 * Handles long-press menus on comment lists and drives a reply input popup. Each long-click
 * handler passes the pressed comment to showLongClickWindow, which builds a copy/delete/report
 * menu from the current user's relation to the video and the comment. Each choice leads to a
 * clipboard copy, a report request, or one of two delete requests, and a successful delete posts
 * CommentDeleteEvent on the default EventBus. The reply methods store a ReplayParams in the shared
 * replayParams field, carrying over any unsent draft text, then open CommentInputWindow. Closing
 * that window saves the draft, and sending goes through the login and phone-binding checks before
 * sendComment.
 */
package com.cytelix.piaoquanvideoplus.community.widget.comment

import android.content.Context
import android.util.Log

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBean
import com.cytelix.piaoquanvideoplus.community.adapter.CommunityCommentAdapter
import com.cytelix.piaoquanvideoplus.community.adapter.CommunityCommentSecondAdapter
import com.cytelix.piaoquanvideoplus.common.sendComment
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.doAfterBindPhone
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.view.comment.CommentInputWindow
import com.cytelix.piaoquanvideoplus.view.comment.ReplayParams

import org.greenrobot.eventbus.EventBus

class CommentHandler {
    /**
     * Created on first use by a report or delete request, and every request subscription is added
     * to it.
     */
    private val rxManager by lazy {
        RxManager()
    }

    fun handleAdapterLongClick(
        context: Context, videoUid: Int, videoId: Int,
        adapter: CommunityCommentAdapter
    ) {
        // Returning true consumes the long press. Every item in this adapter is treated as a
        // CommentBean, and isSecondComment is always false.
        adapter.setOnItemLongClickListener { _, _, i ->
            val bean = adapter.getItem(i) as CommentBean
            showLongClickWindow(context, videoUid, bean.uid, videoId, bean.id, false, bean.trimContent)
            true
        }
    }

    fun handleAdapterLongClick(
        context: Context,
        videoUid: Int,
        videoId: Int,
        adapter: CommunityCommentSecondAdapter
    ) {
        adapter.setOnItemLongClickListener { _, _, i ->
            // 1: top-level comment, 2: second-level reply
            when (adapter.getItemViewType(i)) {
                1 -> {
                    val bean = adapter.getItem(i) as? CommentBean
                    bean?.let {
                        showLongClickWindow(context, videoUid, it.uid, videoId, it.id, false, it.trimContent)
                    }
                }
                2 -> {
                    (adapter.getItem(i) as? SecondCommentBean)?.let {
                        // Only this branch passes isSecondComment true, which later picks level 2
                        // for the ordinary delete request.
                        showLongClickWindow(context, videoUid, it.uid, videoId, it.id, true, it.trimContent)
                    }
                }
            }
            true
        }
    }

    private fun showLongClickWindow(
        context: Context,
        videoUid: Int,
        commentUid: Int,
        videoId: Int,
        commentId: String,
        isSecondComment: Boolean,
        commentContent: String
    ) {
        // When no user is logged in, the null uid equals neither Int, so both flags are false and
        // the menu offers copy and report.
        val isVideoAuthor = getCurrentUser()?.uid == videoUid
        val isCommentAuthor = getCurrentUser()?.uid == commentUid

        val actionList = mutableListOf<String>()

        // Copy is always first. Delete appears for the video author or the comment author, and
        // report only for everyone else. For example, a viewer who owns the video but not the
        // comment sees copy and delete.
        actionList.add(context.getString(R.string.copy))

        // 如果是作者
        if (isVideoAuthor || isCommentAuthor) {
            actionList.add(context.getString(R.string.delete))
        }

        if (!isVideoAuthor && !isCommentAuthor) {
            actionList.add(context.getString(R.string.report))
        }

        // The chosen item is matched by its displayed label, so the three strings must stay
        // distinct. The list has an empty title.
        XPopup.Builder(context).hasShadowBg(true).asCenterList("", actionList.toTypedArray()) { _, s ->
            if (s == context.getString(R.string.copy)) {
                Utils.copyText(context, commentContent)
            } else if (s == context.getString(R.string.report)) {
                commentReport(videoId, commentId)
            } else if (s == context.getString(R.string.delete)) {
                // The last argument is true only when the viewer owns the video but did not write
                // the comment. A viewer deleting their own comment on their own video takes the
                // ordinary delete path.
                commentDelete(commentId, videoId, isSecondComment, !isCommentAuthor && isVideoAuthor)
            }
        }.show()
    }

    /**
     * Shared by both reply methods and the input window callbacks. It keeps the draft text across
     * popups until clear() sets it to null.
     */
    private var replayParams: ReplayParams? = null

    fun replySecondComment(context: Context, videoId: Int, secondCommentBean: SecondCommentBean) {
        val topCommentId = secondCommentBean.topCommentId
        val nickName = secondCommentBean.nickName
        val id = secondCommentBean.id
        // Reusing the old content keeps an unsent draft even when the reply target changes. A
        // second-level reply carries the top comment's id and the reply's own id, with codes 1 and
        // 3.
        replayParams = ReplayParams(
            videoId,
            1,
            replayParams?.content ?: "",
            topCommentId,
            nickName,
            id,
            3
        )
        showReplyInput(context)
    }

    fun replyComment(
        context: Context,
        videoId: Int,
        replyFrom: Int = 1,
        commentBean: CommentBean?=null
    ) {
        // With a bean, the comment's id and nickname become the target with code 0. Without one,
        // code -1 is used with an empty target id and no nickname, and the caller's replyFrom is
        // kept in both cases.
        if(commentBean!=null){
            replayParams = ReplayParams(
                videoId, 0,
                replayParams?.content ?: "",
                commentBean.id,commentBean.nickName,null,replyFrom
            )
        }else{
            replayParams = ReplayParams(videoId, -1,
                replayParams?.content ?: "",
                "",null,null,replyFrom
            )
        }

        showReplyInput(context)
    }

    fun clear() {
        replayParams = null
    }

    /**
     * A new window is built on each call. Its callbacks read replayParams when they fire, not when
     * the window is created.
     */
    private fun showReplyInput(context: Context) {
        val commentInputWindow = CommentInputWindow(context)
        commentInputWindow.setInputActionListener(object : CommentInputWindow.InputActionListener {
            override fun onClose(currentInput: String) {
                replayParams?.let {
                    it.content = currentInput
                }
            }

            override fun onSendComment(currentInput: String) {
                replayParams?.let {
                    it.content = currentInput
                    // Content is stored before the checks, so the text survives if login or phone
                    // binding is not completed.
                    doAfterLogin(context, "登录后即可评论") {
                        doAfterBindPhone(context) {
                            sendComment(it)
                        }
                    }
                }
            }
        })
        XPopup.Builder(context).autoOpenSoftInput(true).setPopupCallback(object : SimpleCallback() {
            // The draft and nickname are applied in onCreated, once the popup has built its views.
            // A null nickname shows as empty.
            override fun onCreated() {
                super.onCreated()
                replayParams?.let {
                    commentInputWindow.setInitText(it.content)
                    commentInputWindow.setRepliedNickName(it.repliedNickName ?: "")
                }
            }
        }).asCustom(commentInputWindow).show()
    }

    // 举报评论
    private fun commentReport(videoId: Int, commentId: String) {
        // The toast is shown before the request is made and whatever the result, and the response
        // body is ignored.
        ToastUtil.showToast("举报成功")
        rxManager.add(RequestService.getInstance().commentReport(videoId, commentId).subscribe(object :
            BaseResponseSubscriber<String>() {
            override fun responseOnNext(t: String) {

            }

        }))
    }

    // 删除评论
    private fun commentDelete(commentId: String, videoId: Int, isSecondComment: Boolean, isVideoAuthorDelete: Boolean = false) {
        // The video-author path calls UserService.upDelete with the video id. The other path calls
        // RequestService.commentDelete with level 2 for a second-level comment and 1 otherwise.
        // Both paths post the same event on success and show the error message on failure.
        if (isVideoAuthorDelete) {
            Log.e("commentDelete", "up主删除别人的评论")
            rxManager.add(
                UserService.getInstance().upDelete(videoId, commentId).subscribe(object :
                    BaseResponseSubscriber<String>() {
                    override fun responseOnNext(t: String) {
                        ToastUtil.showToast("删除成功")
                        EventBus.getDefault().post(CommentDeleteEvent(commentId, videoId, isSecondComment))
                    }

                    override fun responseOnError(message: String) {
                        super.responseOnError(message)
                        ToastUtil.showToast("删除失败 $message")
                    }
                })
            )
        } else {
            Log.e("commentDelete", "自己删除自己的评论")
            rxManager.add(
                RequestService.getInstance().commentDelete(commentId,
                    if (isSecondComment) 2 else 1
                ).subscribe(object : BaseResponseSubscriber<String>() {
                    override fun responseOnNext(t: String) {
                        ToastUtil.showToast("删除成功")
                        EventBus.getDefault().post(CommentDeleteEvent(commentId, videoId, isSecondComment))
                    }

                    override fun responseOnError(message: String) {
                        super.responseOnError(message)
                        ToastUtil.showToast("删除失败 $message")
                    }
                })
            )
        }
    }

    /**
     * Posted only after a delete succeeds. Subscribers can use isSecondComment to tell which list
     * level the removed comment belonged to.
     */
    data class CommentDeleteEvent(
        val commentId: String,
        val videoId: Int,
        val isSecondComment: Boolean
    )
}
