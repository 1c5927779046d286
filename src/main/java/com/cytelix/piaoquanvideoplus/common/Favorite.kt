/*
 * Handles likes on videos, likes on comments, comment posting and topic subscription. Each
 * function updates local state or flags, posts an EventBus event for other screens, and sends a
 * request whose subscription is added to an RxManager. Video likes flip VideoBean.favorited and
 * post FavoriteEvent before the request goes out, and the response is ignored. Comment-praise
 * events are also posted right away. Comment and topic events are posted only from the success
 * callback.
 */
package com.cytelix.piaoquanvideoplus.common

import android.content.Context
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBean
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.abtest.getFavoriteToastText
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.view.comment.ReplayParams
import org.greenrobot.eventbus.EventBus

/**
 * These match the commentType values 1 and 2 described on doCommentPraiseLogic.
 */
const val COMMENT_TYPE_FIRST = 1
const val COMMENT_TYPE_SECOND = 2
//是否对主题有过订阅/取消订阅的操作
var communityTopicSubscribeChanged = false
/**
 * Set to true by favoriteVideo and unFavoriteVideo only when they actually change the state. This
 * file never clears it.
 */
var hasFavoriteAction = false
/**
 * Created once under a lock on first use and shared by the like, unlike and praise requests. This
 * file never clears it.
 */
val mRxManager: RxManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RxManager() }

/**
 * 双击点赞
 */
fun favoriteVideo(context: Context, videoBean: VideoBean?, toast: Boolean = true) {
    // The toast runs before the guard below, so double-tapping an already liked video still shows
    // it but sends nothing.
    if (toast) ToastUtil.showToast(getFavoriteToastText())
    // Returning when the video is already liked keeps repeated double taps from sending duplicate
    // like requests.
    if (videoBean == null || videoBean.favorited) {
        return
    }
    // The flags are set before the request, so listeners and the UI see the like at once, whatever
    // the server replies.
    hasFavoriteAction = true
    videoBean.favorited = true
    setDoubleTapGuide(context)
    val extParams = buildVideoBeanExtParams(videoBean)
    EventBus.getDefault().post(FavoriteEvent(true, videoBean.id))
    // The page source, recommendation data and the extParams built above go with the like so the
    // server gets the video's context.
    mRxManager.add(RequestService.instance.favoriteVideo(videoBean.belongPageSource, videoBean.id, videoBean.recommendId, videoBean.recommendLogVO, videoBean.abInfoData, extParams)
            .subscribe(object : BaseResponseSubscriber<String>() {
                // Left empty: a successful like needs no further local change.
                override fun responseOnNext(t: String?) {
                }
            }))
}

/**
 * 取消点赞
 */
fun unFavoriteVideo(context: Context, videoBean: VideoBean?, toast: Boolean = true) {
    // This mirrors favoriteVideo's guard: a null or not-liked video causes no request or event.
    if (videoBean == null || !videoBean.favorited) return
    hasFavoriteAction = true
    videoBean.favorited = false
    // Unlike favoriteVideo, this toast shows only after the guard has passed.
    if (toast) ToastUtil.showToast("已取消喜欢")
    EventBus.getDefault().post(FavoriteEvent(false, videoBean.id))
    mRxManager.add(RequestService.instance.unFavoriteVideo(videoBean.id, videoBean.belongPageSource)
            .subscribe(object : BaseResponseSubscriber<String>() {
                override fun responseOnNext(t: String?) {

                }
            }))
}

/**
 * Toggles on the current flag once login is done, with toasts off. For example, favorited=true
 * leads to unFavoriteVideo.
 */
fun doFavoriteLogic(context: Context, videoBean: VideoBean?) {
    doAfterLogin(context) {
        // The null check runs inside the callback, so a null video can still trigger the login
        // flow before doing nothing.
        if (videoBean == null) return@doAfterLogin
        if (videoBean.favorited) {
            unFavoriteVideo(context, videoBean, false)
        } else {
            favoriteVideo(context, videoBean, false)
        }
    }
}

/**
 * 评论点赞请求逻辑处理
 * @param commentId 评论id
 * @param praiseStatus 点赞状态，0未点赞，1点赞
 * @param commentType 评论类型：1：一级评论，2：二级评论
 */
fun doCommentPraiseLogic(commentId: String,
                         praiseStatus: Int,
                         commentType: Int) {
    // The status is normalised before sending: 1 stays 1, and any other value (0, 2, -1) becomes
    // 0.
    mRxManager.add(RequestService.instance.commentPraise(commentId, if (praiseStatus == 1) 1 else 0, commentType)
            .subscribe(object : BaseResponseSubscriber<String>() {
                override fun responseOnNext(t: String?) {
                    // The report is sent only when praiseStatus is 0, the same value for which the
                    // event below carries 1.
                    if (praiseStatus == 0) {
                        bizTypeAndObjectTypeReport(
                                BizTypeAndObjectType(businessType = "videoLikeComent"),
                                mapOf(Pair("commentId", commentId)),
                                "videoDetailPage")
                    }
                }
            }))
    // This is posted right after subscribing, so before any response. It carries the inverted
    // status: 1 becomes 0, and anything else becomes 1.
    EventBus.getDefault().post(CommentPraiseEvent(commentId, commentType, if (praiseStatus == 1) 0 else 1))
}

fun sendComment(params: ReplayParams?) {
    // A null params also lands here, because the safe call yields null content, which counts as
    // blank.
    if (params?.content.isNullOrBlank()) {
        ToastUtil.showToast("请输入评论内容")
        return
    }
    //发表一级评论
    if (params != null) {
        // replyType -1 posts a first-level comment, and 0 or 1 posts a second-level reply. Any
        // other value returns without a request or a toast.
        if (params.replyType == -1) {
            rxManager.add(RequestService.instance.sendComment(params.videoId, params.content)
                    .subscribe(object : BaseResponseSubscriber<CommentBean>(true) {
                        override fun responseOnNext(t: CommentBean) {
                            // The event carries the server's CommentBean so listeners can insert
                            // the new comment.
                            EventBus.getDefault().post(CommentSendEvent(params.videoId, from = params.replyFrom, replyType = params.replyType, commentBean = t))
                            bizTypeAndObjectTypeReport(
                                    BizTypeAndObjectType(businessType = "videoComment"),
                                    mapOf(Pair("commentType", "first")),
                                    "videoDetailPage")
                        }

                        override fun responseOnError(message: String?) {
                            super.responseOnError(message)
                        }
                    }))
        } else if (params.replyType == 0 || params.replyType == 1) {
            //发表二级评论
            rxManager.add(RequestService.instance.sendSecondComment(params.topCommentId,
                    params.repliedCommentId ?: "", params.replyType, params.content)
                    .subscribe(object : BaseResponseSubscriber<SecondCommentBean>(true) {
                        // A null repliedCommentId is sent as an empty string, both in the request
                        // and in the report.
                        override fun responseOnNext(t: SecondCommentBean) {
                            EventBus.getDefault().post(CommentSendEvent(params.videoId, from = params.replyFrom, replyType = params.replyType, secondCommentBean = t))
                            bizTypeAndObjectTypeReport(
                                    BizTypeAndObjectType(businessType = "videoComment"),
                                    mapOf(Pair("commentType", "second"), Pair("replyCommentId", params.repliedCommentId ?: "")),
                                    "videoDetailPage")
                        }

                        override fun responseOnError(message: String?) {
                            super.responseOnError(message)
                        }
                    }))
        }
    }
}

//社区点击话题订阅和为订阅逻辑
fun doTopSubscribeLogic(context: Context, topicId: Int, subscribeStatus: Int) {
    doAfterLogin(context) {
        // The flag is set before either request, so it stays true even if the request fails.
        communityTopicSubscribeChanged = true
        // 1 means currently subscribed, so this unsubscribes and posts 0. Any other value
        // subscribes and posts 1. With no current user, uid 0 is sent.
        if (subscribeStatus == 1) {
            //已订阅执行取消订阅操作
            rxManager.add(CommunityService.instance.topicUnSubscribe(topicId.toString(), currentUser?.uid ?: 0)
                    .subscribe(object : BaseResponseSubscriber<String>(true) {
                        // Posted only on success, so a failed unsubscribe leaves listeners
                        // unchanged.
                        override fun responseOnNext(t: String?) {
                            EventBus.getDefault().post(TopicSubscribeEvent(topicId, 0))
                        }
                    }))
        } else {
            //未订阅执行订阅操作
            rxManager.add(CommunityService.instance.topicSubscribe(topicId.toString(), currentUser?.uid ?: 0)
                    .subscribe(object : BaseResponseSubscriber<String>(true) {
                        override fun responseOnNext(t: String?) {
                            EventBus.getDefault().post(TopicSubscribeEvent(topicId, 1))
                        }
                    }))
        }
    }
}
