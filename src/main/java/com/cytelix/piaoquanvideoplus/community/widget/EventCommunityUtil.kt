/*
 * Click handlers for the header of a community video page; each passes its arguments on to a
 * shared helper, some after recording the action with videoActionReport, to open the author page,
 * join a topic, like, comment, follow or share. The one piece of state is a CommentHandler created
 * lazily and reused by every comment click.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.content.Context
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.communityVideoShare
import com.cytelix.piaoquanvideoplus.common.SHARE_TYPE_MOMENT
import com.cytelix.piaoquanvideoplus.common.SHARE_TYPE_WECHAT
import com.cytelix.piaoquanvideoplus.common.doFavoriteLogic
import com.cytelix.piaoquanvideoplus.common.doTopSubscribeLogic
import com.cytelix.piaoquanvideoplus.common.follow
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.community.activity.CommunityUserMainActivity
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.community.widget.comment.CommentHandler
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.shuyu.gsyvideoplayer.utils.CommonUtil

/**
 * 社区视频详情头部的点击事件：头像、话题加入、点赞、评论、关注、分享。
 */
object EventCommunityUtil {

    /**
     * Lives as long as the object, which Kotlin keeps as a single instance for the process.
     */
    private val mCommentHandler by lazy { CommentHandler() }

    /** 点击作者头像或昵称，进入作者主页 */
    fun onCllekUserHead(context: Context, videoBean: VideoBean) {
        videoActionReport(videoBean, "videoEnterUserHomepage")
        CommunityUserMainActivity.launchActivity(context, videoBean.uid)
    }

    /** 加入话题；objectType、subscribeFrom 标明从哪里加入 */
    fun onClickSubscribe(context: Context, videoId: Int, topicInfo: TopicInfo, objectType: String, subscribeFrom: String) {
        // Passes the topic's current isSubscribed value, where DialogUtil passes the fixed value 1
        // in the same position.
        doTopSubscribeLogic(context, topicInfo.id, topicInfo.isSubscribed)
    }

    /** 点赞或取消点赞视频 */
    fun onClickLikeVideo(context: Context, videoBean: VideoBean, rxManager: RxManager) {
        doFavoriteLogic(context, videoBean)
    }

    /** 点击评论引导，收起视频并打开评论输入 */
    fun onClickComment(context: Context, videoId: Int, videoUid: Int) {
        // Both steps sit inside the block handed to doAfterLogin; outside a
        // CommunityVideoDetailActivity the as? cast gives null, so nothing collapses but the
        // comment input still opens.
        doAfterLogin(context) {
            (CommonUtil.scanForActivity(context) as? CommunityVideoDetailActivity)?.collapsedVideo()
            mCommentHandler.replyComment(context, videoId)
        }
    }

    /** 关注作者 */
    fun onClickFollow(context: Context, videoBean: VideoBean, rxManager: RxManager) {
        videoActionReport(videoBean, "videoFollow", params = mapOf("followTargetUid" to videoBean.uid))
        // A null user counts as not followed, so false is passed.
        follow(context, videoBean.uid, videoBean.user?.followed ?: false, videoId = videoBean.id)
    }

    /** 分享到微信好友(1)或朋友圈(2) */
    fun onClickShare(context: Context, videoBean: VideoBean, isMoment: Boolean, rxManager: RxManager) {
        communityVideoShare(context, videoBean, if (isMoment) SHARE_TYPE_MOMENT else SHARE_TYPE_WECHAT)
    }
}
