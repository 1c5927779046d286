/*
 * A feed card for one community video: every constructor inflates the same layout into this
 * FrameLayout, and set() binds a VideoBean to the avatar, nickname, date, counters, title and
 * embedded player. set() also wires each click to action reporting, a screen launch or a popup,
 * then sizes the player from the screen width and the video's real dimensions. setCountText is
 * called from set() and is public, so the share, praise and follow state can be refreshed alone
 * after the bean changes. startPlay and resumePlay forward to the player.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.VideoUnInterestEvent
import com.cytelix.piaoquanvideoplus.common.communityVideoShare
import com.cytelix.piaoquanvideoplus.common.doFavoriteLogic
import com.cytelix.piaoquanvideoplus.common.follow
import com.cytelix.piaoquanvideoplus.common.showReportWindow
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.community.Constants
import com.cytelix.piaoquanvideoplus.community.activity.CommunityUserMainActivity
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity
import com.cytelix.piaoquanvideoplus.community.bean.buildTopicText
import com.cytelix.piaoquanvideoplus.community.widget.window.CommunityShareWindow
import com.cytelix.piaoquanvideoplus.community.widget.window.CommunityVideoMoreWindow
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.player.CommunityVideoPlayer
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.dp
import com.cytelix.piaoquanvideoplus.util.getCurrentUser

import kotlinx.android.synthetic.main.layout_community_video_item_view.view.*

import org.greenrobot.eventbus.EventBus

class CommunityVideoItemView : FrameLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_community_video_item_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_community_video_item_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_community_video_item_view, this)
    }

    /**
     * Every listener is reassigned on each call, so a reused view always acts on the bean it was
     * bound with last; position defaults to 0 and is passed to the player with enablePlay.
     */
    fun set(videoBean: VideoBean, enablePlay: Boolean, position: Int = 0) {
        ImageLoader.with(context).asCircle().url(videoBean.user?.avatarUrl).placeHolder(R.mipmap.pic_personage).into(community_video_item_avatar)

        // Marks the card pressed and runs this view's own click handling, so a listener set on the
        // item view also fires for taps on the container.
        community_video_item_root_container.setOnClickListener {
            isPressed = true
            performClick()
        }

        // The avatar reports "videoEnterUserHomepage" before opening the user page; the nickname
        // below opens the same page without reporting.
        community_video_item_avatar.setOnClickListener {
            videoActionReport(videoBean, "videoEnterUserHomepage")
            CommunityUserMainActivity.launchActivity(context, videoBean.uid)
        }

        community_video_item_nick_text.setOnClickListener {
            CommunityUserMainActivity.launchActivity(context, videoBean.uid)
        }

        community_video_item_nick_text.text = videoBean.user?.nickName

        community_video_item_date_text.text = videoBean.gmtCreateDescr
        setCountText(videoBean)
        community_video_item_comment_text.setOnClickListener {
            videoActionReport(videoBean, "videoClick", params = mapOf("clickArea" to "comment"))
            // Opens the detail screen with an extra argument of 1, while a tap on the player opens
            // it without one.
            CommunityVideoDetailActivity.launchActivity(context, videoBean, 1)
        }

        community_video_item_praise_text.setOnClickListener {

            // The check runs before doFavoriteLogic, so the animation plays only when the video is
            // not yet favorited, that is, on a like and never on an unlike.
            if (!videoBean.favorited) {
                Constants.showPraiseAnimation(context, community_video_item_praise_text)
            }
            doFavoriteLogic(context, videoBean)
        }

        community_video_item_share_text.setOnClickListener {
            CommunityShareWindow.show(context) {
                communityVideoShare(context, videoBean, it)
            }
        }

        community_video_item_follow_text.setOnClickListener {
            videoActionReport(videoBean, "videoFollow", params = mapOf("followTargetUid" to videoBean.uid))
            // A missing user counts as not followed.
            follow(context, videoBean.uid, videoBean.user?.followed ?: false)
        }

        community_video_item_more_image.setOnClickListener {
            CommunityVideoMoreWindow.show(context) {
                // Option 1 reports a dislike and posts the video id on the EventBus for
                // subscribers; option 2 opens the report window with empty callbacks and then
                // reports; any other value does nothing.
                when (it) {
                    1 -> {
                        videoActionReport(videoBean, "videoHated")
                        EventBus.getDefault().post(VideoUnInterestEvent(videoBean.id))
                    }
                    2 -> {
                        showReportWindow(context, videoBean.id,
                                {
                                },
                                {
                                })
                        videoActionReport(videoBean, "videoReport")
                    }
                }
            }
        }

        community_video_item_player.setData(videoBean, position, enablePlay, true, object : CommunityVideoPlayer.OnCommunityPlayerListener {
            override fun onClickUIToggleNotFullScreen(): Boolean {
                CommunityVideoDetailActivity.launchActivity(context, videoBean)
                return true
            }
        })

        // Fit the player to the available width, capping its height at 86% of that width
        val sideSpace = 24.dp
        var targetWidth = (App.get().screenWidth - sideSpace)
        var targetHeight = (targetWidth * 0.86f).toInt()
        // All values are Int, so this is integer math. With a 1008 px target width, targetHeight
        // is 866; a 1920 wide by 1080 high video gives 567, which fits, so the player is 1008 by
        // 567. A 1080 by 1920 video gives 1792, which is over the cap, so the width shrinks to
        // 866*1080/1920 = 487. A realWidth of 0 makes this division throw.
        val videoHeight = targetWidth * videoBean.realHeight / videoBean.realWidth
        if (videoHeight > targetHeight) {
            targetWidth = (targetHeight * videoBean.realWidth / videoBean.realHeight)
        } else {
            targetHeight = videoHeight
        }
        val layoutParams = community_video_item_player.layoutParams
        // Layout params are reassigned only when the size changes; the explicit cover load runs
        // only when the size is already right.
        if (layoutParams.width != targetWidth || layoutParams.height != targetHeight) {
            layoutParams.width = targetWidth
            layoutParams.height = targetHeight
            community_video_item_player.layoutParams = layoutParams
        } else {
            Log.e("loadCoverImage", "loadCoverImage")
            community_video_item_player.loadCoverImage(layoutParams.width, layoutParams.height, videoBean.coverImg?.coverImgPath)
        }

        // Renders the title with its topic info and a topic icon into the title text view.
        buildTopicText(context, videoBean.topicInfo, videoBean.title, community_video_item_title_text, R.drawable.ic_community_topic_16_blue, videoBean = videoBean)
    }

    fun startPlay() {
        community_video_item_player.startPlay()
    }

    fun resumePlay() {
        community_video_item_player.resumePlay()
    }

    fun setCountText(videoBean: VideoBean) {
        // The shown share count is the sum of the friend shares and the other shares.
        community_video_item_share_text.text = Utils.formatCount(videoBean.shareCountFriend + videoBean.shareCount, "分享")

        community_video_item_praise_text.text = Utils.formatCount(videoBean.favoriteds, "点赞")
        community_video_item_praise_text.setTextColor(ContextCompat.getColor(context, if (videoBean.favorited) R.color.theme_color else R.color.c333333))
        val drawable: Drawable? = ContextCompat.getDrawable(context, if (videoBean.favorited) R.mipmap.ic_community_praise_pressed else R.mipmap.ic_community_praise)
        // setCompoundDrawables draws with the bounds it is given, so bounds are set to the
        // drawable's minimum size or the icon would not appear.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        community_video_item_praise_text.setCompoundDrawables(drawable, null, null, null)

        // Hidden when the author is already followed or is the current user; a null user stays
        // visible unless the uid matches.
        community_video_item_follow_text.visibility = if (videoBean.user?.followed == true || videoBean.uid == getCurrentUser()?.uid) View.GONE else View.VISIBLE
    }
}
