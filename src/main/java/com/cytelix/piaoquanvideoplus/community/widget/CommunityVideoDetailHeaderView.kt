/*
 * Builds the header of a community video detail screen: author, title, play count, topic card,
 * like and share actions, and a short preview of the first comments. setView must run first. It
 * stores the VideoBean, fills the views, wires the click handlers and starts network requests
 * whose subscriptions go into mRxManager. The fetched first page of comments is kept in
 * firstPageComments, while the adapter shows at most COMMENT_SUMMARY_COUNT of them. EventBus
 * handlers keep counts, praise state, follow state and topic state in step with actions taken
 * elsewhere; every constructor registers this view, so unRegister must be called when it goes
 * away.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.noober.background.drawable.DrawableCreator
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.CommentBeanWrapper
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.common.CommentPraiseEvent
import com.cytelix.piaoquanvideoplus.common.CommentSendEvent
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.common.TopicSubscribeEvent
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity
import com.cytelix.piaoquanvideoplus.community.adapter.CommunityCommentAdapter
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.community.widget.comment.CommentHandler
import com.cytelix.piaoquanvideoplus.community.widget.comment.CommunityCommentView
import com.cytelix.piaoquanvideoplus.community.widget.detail.VideoDetailLayout
import com.cytelix.piaoquanvideoplus.community.widget.gesture.VerticalDragLayout
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.Utils
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import kotlinx.android.synthetic.main.layout_community_detail_header.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import kotlin.math.max
import kotlin.math.min

/**
 * Acts as its own item-click listener so that tapping a previewed comment opens a reply to that
 * comment.
 */
class CommunityVideoDetailHeaderView : FrameLayout, OnItemClickListener {

    /**
     * Collects the subscriptions from setView, the click helpers and requestComment.
     */
    private var mRxManager = RxManager()

    /**
     * Upper bound on how many comments the inline preview shows; a longer first page also reveals
     * the expand text.
     */
    private val COMMENT_SUMMARY_COUNT = 5

    /**
     * Null until setView gets a non-null bean; every event handler checks it first and does
     * nothing while it is null.
     */
    private var mVideoBean: VideoBean? = null

    private var mCommunityCommentAdapter: CommunityCommentAdapter? = null

    /**
     * Created on the first showAllComment call and reused on later calls, so one comment panel
     * exists per header.
     */
    private var mCommunityCommentView: CommunityCommentView? = null

    /**
     * Public so other code can reach the same handler that manages replies and long-press actions
     * for this header's adapter.
     */
    val mCommentHandler = CommentHandler()

    /**
     * Holds the whole fetched first page, which can be longer than the preview. The adapter gets a
     * separate list holding the same CommentBean objects, so field changes on a bean here show up
     * in the adapter after a notify.
     */
    private val firstPageComments: MutableList<CommentBean> = ArrayList()

    /**
     * Each constructor inflates the same layout into this FrameLayout and registers with EventBus;
     * unRegister undoes the registration.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.layout_community_detail_header, this)
        EventBus.getDefault().register(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.layout_community_detail_header, this)
        EventBus.getDefault().register(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.layout_community_detail_header, this)
        EventBus.getDefault().register(this)
    }

    fun setRecommendVideoTextVisible() {
    }

    /**
     * Does nothing for a null bean, which leaves any earlier content and mVideoBean unchanged.
     * Each call builds a new adapter and starts new profile, topic and comment requests, so it is
     * meant to run once per video.
     */
    fun setView(pageVideoBean: VideoBean?, autoShowAllComment: Boolean) {
        if (pageVideoBean == null) {
            return
        }
        mVideoBean = pageVideoBean
        ImageLoader.getInstance().displayCircleImage(pageVideoBean.user?.avatarUrl, community_detail_header_avatar)

        community_detail_header_avatar.setOnClickListener {
            EventCommunityUtil.onCllekUserHead(context, pageVideoBean)
        }

        community_detail_header_nick.text = pageVideoBean.user?.nickName

        community_detail_header_nick.setOnClickListener {
            EventCommunityUtil.onCllekUserHead(context, pageVideoBean)
        }

        // Hides the title view for a null or empty title instead of leaving a blank line.
        community_detail_header_title.visibility =
            if (pageVideoBean.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        community_detail_header_title.text = pageVideoBean.title
        community_detail_header_play_and_time_text.text =
            "${pageVideoBean.playCount}次观看 · ${pageVideoBean.gmtCreateDescr}"

        // The topic card first shows the values carried by the bean, then a topic detail request
        // refreshes them.
        pageVideoBean.topicInfo?.let { topicInfo ->
            ImageLoader.getInstance().displayRoundImage(
                topicInfo.image11Path, community_detail_header_topic_image, 2f.getDp()
            )
            community_detail_header_topic_name.text = topicInfo.name
            community_detail_header_topic_count.text =
                "${Utils.formatCount(topicInfo.participantNum)}人参与"
            community_detail_header_topic_join_button.visibility = View.GONE
            community_detail_header_topic_join_button.setOnClickListener {
                // The click handler reads isSubscribed when it is tapped, so it sees values
                // written later by the detail response or by onTopicSubscribeEvent.
                if (topicInfo.isSubscribed == 1) {
                    DialogUtil.unSubscribeTopic(context, topicInfo) { info, unSubscribeTopic ->
                    }
                } else {
                    EventCommunityUtil.onClickSubscribe(
                        context, pageVideoBean.id, topicInfo, "video", "auto"
                    )
                }
            }
            community_detail_header_topic_background.setOnClickListener {
                CommunityBaseActivity.startTopicActivity(context, topicInfo.id)
            }
            mRxManager.add(
                CommunityService.getInstance().communityTopicDetail(topicInfo.id)
                    .subscribe(object : BaseResponseSubscriber<TopicInfo>() {
                        // Writes the fresh subscription state and participant count into the same
                        // TopicInfo held by mVideoBean, so later clicks and subscribe events start
                        // from server values.
                        override fun responseOnNext(newTopicInfo: TopicInfo) {
                            topicInfo.isSubscribed = newTopicInfo.isSubscribed
                            topicInfo.participantNum = newTopicInfo.participantNum
                            community_detail_header_topic_count.text =
                                "${Utils.formatCount(topicInfo.participantNum)}人参与"
                        }
                    }))
        } ?: run {
            // With no topic, all five topic views are hidden so no empty card remains.
            community_detail_header_topic_image.visibility = View.GONE
            community_detail_header_topic_name.visibility = View.GONE
            community_detail_header_topic_count.visibility = View.GONE
            community_detail_header_topic_join_button.visibility = View.GONE
            community_detail_header_topic_background.visibility = View.GONE
        }
        // The fetched profile replaces the nickname and avatar taken from the VideoBean. The
        // follow button shows unless the user is followed.
        mRxManager.add(
            UserService.getInstance().getHomepagehead(pageVideoBean.uid)
                .subscribe(object : BaseResponseSubscriber<UserMainHeaderBean>() {
                    override fun responseOnNext(userHeadResponse: UserMainHeaderBean) {
                        community_detail_header_nick.text = userHeadResponse.nickName
                        ImageLoader.getInstance().displayCircleImage(
                            userHeadResponse.avatarUrl, community_detail_header_avatar
                        )
                        community_detail_header_follow.visibility =
                            if (userHeadResponse.isFollowed) View.GONE else View.VISIBLE
                    }
                }))
        // The like icon and count are drawn from the bean at once and are not fetched again here.
        setCountText(pageVideoBean)
        // The adapter starts empty and is filled only when requestComment gets a response.
        mCommunityCommentAdapter =
            CommunityCommentAdapter(java.util.ArrayList<CommentBean>(), pageVideoBean.uid)
        community_detail_header_comment_recycler_view.adapter = mCommunityCommentAdapter
        // The layout manager is set after the adapter; RecyclerView accepts either order.
        community_detail_header_comment_recycler_view.setLayoutManager(LinearLayoutManager(context,RecyclerView.VERTICAL,false))
        requestComment(pageVideoBean.id, autoShowAllComment)
        mCommunityCommentAdapter?.setOnItemClickListener(this)

        community_detail_header_praise_container.setOnClickListener {
            EventCommunityUtil.onClickLikeVideo(
                context, pageVideoBean, mRxManager
            )
        }

        community_detail_header_expand_comment_text.setOnClickListener {
            showAllComment()
        }

        community_detail_header_comment_guide_text.setOnClickListener {
            EventCommunityUtil.onClickComment(
                context, pageVideoBean.id, pageVideoBean.uid
            )
        }

        // Long-press handling is attached to this adapter instance, so it must come after the
        // adapter is created above.
        mCommunityCommentAdapter?.let {
            mCommentHandler.handleAdapterLongClick(context, pageVideoBean.uid, pageVideoBean.id, it)
        }
        community_detail_header_follow.setOnClickListener {
            EventCommunityUtil.onClickFollow(
                context, pageVideoBean, mRxManager
            )
        }
        // Shows the current user's avatar beside the comment prompt, with a placeholder when
        // getCurrentUser returns no avatar.
        ImageLoader.getInstance().displayCircleImage(
            getCurrentUser()?.avatarUrl,
            community_detail_header_comment_self_avatar,
            R.mipmap.pic_personage
        )
        // The boolean chooses the share target: false for the chat container, true for the moments
        // container.
        community_detail_header_share_wechat_container.setOnClickListener {
            EventCommunityUtil.onClickShare(
                context, pageVideoBean, false, mRxManager
            )
        }
        community_detail_header_share_moment_container.setOnClickListener {
            EventCommunityUtil.onClickShare(
                context, pageVideoBean, true, mRxManager
            )
        }
    }

    /**
     * Public so the like state can be redrawn after it changes; it reads only favorited and
     * favoriteds from the given bean.
     */
    fun setCountText(videoBean: VideoBean) {
        community_detail_header_praise_image.setImageResource(
            if (videoBean.favorited) {
                R.mipmap.ic_community_praise_pressed
            } else {
                R.mipmap.ic_community_praise
            }
        )
        // formatCount receives the count and a fallback label.
        community_detail_header_praise_text.text = Utils.formatCount(videoBean.favoriteds, "点赞")
        // A liked video shows the pressed icon with theme-colored text, otherwise the plain icon
        // with dark grey text.
        community_detail_header_praise_text.setTextColor(
            ContextCompat.getColor(this.context,
                if (videoBean.favorited) R.color.theme_color else R.color.c333333
            )
        )
    }

    /**
     * The position is mapped through the adapter, so it refers to the preview list and not to
     * firstPageComments.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        mCommunityCommentAdapter?.getItem(position)?.let { comment ->
            mVideoBean?.let { videoBean ->
                mCommentHandler.replyComment(context, videoBean.id, commentBean = comment)
            }
        }
    }

    private fun commentEmptyCheck() {
    }

    /**
     * Does nothing before setView, or when the context does not lead to a
     * CommunityVideoDetailActivity.
     */
    private fun showAllComment() {
        mVideoBean?.let { videoBean ->
            if (mCommunityCommentView == null) {
                // firstPageComments is turned into JSON with Gson and parsed back, so the comment
                // panel gets its own bean objects rather than the ones the preview adapter shows.
                val comments =
                    JsonUtil.getListFromJson(Gson().toJson(firstPageComments), Array<CommentBean>::class.java)
                mCommunityCommentView = CommunityCommentView(
                    this.context,
                    videoBean.id,
                    videoBean.uid,
                    videoBean.commentCount,
                    comments ?: emptyList()
                )
            }
            mCommunityCommentView?.let { commentView ->
                (CommonUtil.scanForActivity(context) as? CommunityVideoDetailActivity)?.apply {
                    // Every call creates a new container and drag layout; the reused comment view
                    // moves between them.
                    val container = generateCommentContainer()
                    val verticalDragLayout = VerticalDragLayout(this@CommunityVideoDetailHeaderView.context)
                    container.setContentView(verticalDragLayout, ViewGroup.LayoutParams(-1, -1))
                    (commentView.parent as? ViewGroup)?.removeView(commentView)
                    commentView.setCloseListener {
                        verticalDragLayout.closeToMin()
                    }
                    commentView.id = R.id.comment_view
                    verticalDragLayout.addView(commentView, FrameLayout.LayoutParams(-1, -1))
                    // The panel opens in the state given by 2; closing it lets the container
                    // detach itself, and the next call builds a new one.
                    verticalDragLayout.open(2)
                    verticalDragLayout.setOnCloseListener {
                        container.breakFreeParent()
                    }
                }
            }
        }
    }

    /**
     * Sends the first comments request for the video. After it returns, the preview, the expand
     * text and, when asked, the full panel or a reply prompt are all decided.
     */
    private fun requestComment(videoId: Int, autoShowAllComment: Boolean) {
        mRxManager.add(RequestService.getInstance().getVideoComments(10, 1, videoId)
            .subscribe(object : BaseResponseSubscriber<CommentBeanWrapper>() {

                // Example: 8 comments show the first 5 and the expand text; 5 show all 5 and hide
                // it, because the test is strictly greater; 3 show all 3.
                override fun responseOnNext(t: CommentBeanWrapper) {
                    val comments = t.objs
                    // The stored page is replaced on every response, so repeated requests do not
                    // add duplicates.
                    firstPageComments.clear()
                    firstPageComments.addAll(comments)
                    community_detail_header_expand_comment_text.visibility =
                        if (comments.size > COMMENT_SUMMARY_COUNT) View.VISIBLE else View.GONE
                    // An empty page leaves the adapter as it was, which after setView is the empty
                    // starting list.
                    if (comments.isNotEmpty()) {
                        val maxIndex = min(comments.size, COMMENT_SUMMARY_COUNT)
                        mCommunityCommentAdapter?.setNewInstance(comments.subList(0, maxIndex).toMutableList())
                    }
                    // With auto-show on, an empty page collapses the detail layout and opens a new
                    // top-level comment, and a non-empty page opens the full panel.
                    if (autoShowAllComment) {
                        if (comments.isEmpty()) {
                            (CommonUtil.scanForActivity(context) as? CommunityVideoDetailActivity)?.let {
                                it.findViewById<VideoDetailLayout>(com.bytesflow.musicvideoplus.duoshan.R.id.video_detail_layout)?.collapsed()
                            }
                            mCommentHandler.replyComment(context, videoId)
                        } else {
                            showAllComment()
                        }
                    }
                }
            }))
    }

    @Subscribe
    fun onPraiseEvent(commentPraiseEvent: CommentPraiseEvent) {
        // Only comments of type 1 are handled here. A status of 1 adds one to praiseNumber and any
        // other status takes one away; for example 4 becomes 5 on praise and 3 on unpraise.
        if (commentPraiseEvent.commentType == 1) {
            val position = firstPageComments.indexOfFirst { bean ->
                bean.id == commentPraiseEvent.commentId
            }
            // A comment missing from the fetched page is ignored; payload 1 lets the adapter
            // redraw only that row.
            if (position >= 0) {
                firstPageComments[position].apply {
                    praise = commentPraiseEvent.praiseStatus
                    praiseNumber = if (commentPraiseEvent.praiseStatus == 1) praiseNumber + 1 else praiseNumber - 1
                    mCommunityCommentAdapter?.notifyItemChanged(position, 1)
                }
            }
        }
    }

    @Subscribe
    fun onCommentDeleteEvent(commentDeleteEvent: CommentHandler.CommentDeleteEvent) {
        // Ignores deletions for other videos and deletions that arrive before setView.
        mVideoBean?.let {
            if (commentDeleteEvent.videoId == it.id) {
                // iterate over copies so removals don't break the iteration
                firstPageComments.toList().forEachIndexed { index, bean ->
                    if (commentDeleteEvent.isSecondComment) {
                        bean.secondVOs?.toList()?.forEach { secondCommentBean ->
                            if (secondCommentBean.id == commentDeleteEvent.commentId) {
                                bean.secondVOs.remove(secondCommentBean)
                                // Each removal also lowers the video's total comment count.
                                it.commentCount--
                                bean.secondNumber--
                                mCommunityCommentAdapter?.notifyItemChanged(index, 2)
                            }
                        }
                    } else {
                        if (bean.id == commentDeleteEvent.commentId) {
                            firstPageComments.removeAt(index)
                            it.commentCount--
                            mCommunityCommentAdapter?.remove(index)
                        }
                    }
                }
                commentEmptyCheck()
            }
        }
    }

    @Subscribe
    fun onCommentSendEvent(commentSendEvent: CommentSendEvent) {
        mVideoBean?.let { videoBean ->
            if (commentSendEvent.videoId == videoBean.id) {
                // Any comment sent for this video raises the total count, whatever its kind.
                videoBean.commentCount++
                val needScrollToZero = commentSendEvent.from == 1
                if (needScrollToZero) {
                    mCommentHandler.clear()
                }
                // replyType -1 is a new top-level comment; 0 and 1 are replies added to the
                // comment whose id equals topCommentId.
                when (commentSendEvent.replyType) {
                    -1 -> {
                        commentSendEvent.commentBean?.let {
                            // The new comment goes first in both firstPageComments and the
                            // adapter, so the indexes used by later events still line up.
                            firstPageComments.add(0, it)
                            mCommunityCommentAdapter?.addData(0, it)
                            if (needScrollToZero) {
                                community_detail_header_comment_recycler_view.scrollToPosition(0)
                            }
                        }
                        if (needScrollToZero) {
                            (context as? CommunityVideoDetailActivity)?.apply {
                                getRecyclerView()?.scrollToPosition(0)
                            }
                        }
                    }
                    0, 1 -> {
                        commentSendEvent.secondCommentBean?.let { secondCommentBean ->
                            firstPageComments.forEachIndexed { index, bean ->
                                if (bean.id == secondCommentBean.topCommentId) {
                                    // A null or empty reply list is replaced with a new list
                                    // before the reply is put at its front.
                                    if (null == bean.secondVOs || bean.secondVOs?.isEmpty() == true) {
                                        bean.secondVOs = java.util.ArrayList()
                                    }
                                    bean.secondVOs.add(0, secondCommentBean)
                                    // secondNumber counts the parent's replies and grows together
                                    // with the list; payload 2 redraws only that row.
                                    bean.secondNumber++
                                    mCommunityCommentAdapter?.notifyItemChanged(index, 2)
                                }
                            }
                        }
                    }
                }
                commentEmptyCheck()
            }
        }
    }

    @Subscribe
    fun onFollowEvent(followedEvent: FollowedEvent) {
        val followedUid = followedEvent.targetUid
        mVideoBean?.let { videoBean ->
            if (followedUid == videoBean.uid) {
                community_detail_header_follow.visibility =
                    if (followedEvent.followed) View.GONE else View.VISIBLE
            }
        }
    }

    @Subscribe
    fun onTopicSubscribeEvent(topicSubscribeEvent: TopicSubscribeEvent) {
        // Acts only when the video has a topic whose id matches the event.
        mVideoBean?.let { videoBean ->
            videoBean.topicInfo?.takeIf { it.id == topicSubscribeEvent.topicId }?.apply {
                isSubscribed = topicSubscribeEvent.subscribeStatus
                // Subscribing adds one participant; unsubscribing takes one away but never goes
                // below zero, so 7 becomes 8 on join and 0 stays 0 on leave.
                participantNum = if (isSubscribed == 1) participantNum + 1 else max(participantNum - 1, 0)
                community_detail_header_topic_count.text = "${Utils.formatCount(participantNum)}人参与"
                setTopicSubscribeStatus(isSubscribed)
            }
        }
    }

    /**
     * Status 1 gives the button a grey rounded style labelled "已加入"; any other value gives the
     * theme-colored style labelled "加入" with white text.
     */
    internal fun setTopicSubscribeStatus(status: Int) {
        if (status == 1) {
            val radius = 15f.getDp()
            // Both branches build a 15 dp rounded background with separate pressed and normal
            // colors for fill and stroke.
            val background = DrawableCreator.Builder().run {
                setCornersRadius(radius)
                setPressedSolidColor(
                    ContextCompat.getColor(context, R.color.eaeaea_press),
                    ContextCompat.getColor(context, R.color.eaeaea)
                )
                setPressedStrokeColor(
                    ContextCompat.getColor(context, R.color.eaeaea_press),
                    ContextCompat.getColor(context, R.color.eaeaea)
                )
                build()
            }
            community_detail_header_topic_join_button.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.c_999999
                )
            )
            community_detail_header_topic_join_button.text = "已加入"
            community_detail_header_topic_join_button.background = background
        } else {
            val radius = 15f.getDp()
            val background = DrawableCreator.Builder().run {
                setCornersRadius(radius)
                setPressedSolidColor(
                    ContextCompat.getColor(context, R.color.theme_color_alpha),
                    ContextCompat.getColor(context, R.color.theme_color)
                )
                setPressedStrokeColor(
                    ContextCompat.getColor(context, R.color.theme_color_alpha),
                    ContextCompat.getColor(context, R.color.theme_color)
                )
                build()
            }
            community_detail_header_topic_join_button.setTextColor(ContextCompat.getColor(context, R.color.white))
            community_detail_header_topic_join_button.text = "加入"
            community_detail_header_topic_join_button.background = background
        }
    }

    /**
     * Must be called when the header is dropped, since the constructors registered it with
     * EventBus; it also unregisters the comment panel when one was created.
     */
    fun unRegister() {
        EventBus.getDefault().unregister(this)
        mCommunityCommentView?.unRegister()
    }
}
