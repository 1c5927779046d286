/*
 * Shows one community video: an inline player sized from the video's real dimensions, a recommend
 * list whose header carries details and comments, and a bottom bar for praise, comment and share.
 * onCreate reads the VideoBean extra and wires the bottom bar. When online it builds the page
 * through pageInit, which calls requestData; when offline it shows a failed skeleton whose retry
 * click runs pageInit. The player starts in either case. Favorite changes arrive over EventBus and
 * refresh both the header counts and the bottom bar, so the registration in onCreate is paired
 * with the unregister in onDestroy.
 */
package com.cytelix.piaoquanvideoplus.community.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.FavoriteEvent
import com.cytelix.piaoquanvideoplus.common.doFavoriteLogic
import com.cytelix.piaoquanvideoplus.common.showReportWindow
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.common.videoViewReport
import com.cytelix.piaoquanvideoplus.community.Constants
import com.cytelix.piaoquanvideoplus.community.widget.CommunityVideoDetailHeaderView
import com.cytelix.piaoquanvideoplus.community.widget.CommunityVideoListView
import com.cytelix.piaoquanvideoplus.community.widget.comment.CommunityCommentSecondView
import com.cytelix.piaoquanvideoplus.community.widget.comment.CommunityCommentView
import com.cytelix.piaoquanvideoplus.community.widget.detail.VideoDetailLayout
import com.cytelix.piaoquanvideoplus.community.widget.gesture.GestureSwipeBackLayout
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonBuilder
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView
import com.cytelix.piaoquanvideoplus.community.widget.window.CommunityVideoMoreWindow
import com.cytelix.piaoquanvideoplus.player.CommunityVideoPlayer
import com.cytelix.piaoquanvideoplus.player.ExpandOrientationUtils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import kotlinx.android.synthetic.main.activity_community_video_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.cytelix.piaoquanvideoplus.common.communityVideoShare
import com.cytelix.piaoquanvideoplus.community.widget.window.CommunityShareWindow

/**
 * 视频详情页
 */
class CommunityVideoDetailActivity :
    BaseActivity(), CommunityVideoListView.CommunityVideoListListener {

    companion object {
        /**
         * Values for the "actionType" extra. Only ACTION_TYPE_COMMENT changes behaviour: it makes
         * the header show all comments and keeps a tall video at the default player height.
         */
        const val ACTION_TYPE_UNDEFINED: Int= 0
        const val ACTION_TYPE_COMMENT: Int = 1

        /**
         * The "videoBean" and "actionType" keys must match the ones onCreate reads back.
         */
        fun launchActivity(context: Context, videoBean: VideoBean, actionType: Int = ACTION_TYPE_UNDEFINED) {
            context.startActivity(Intent(context, CommunityVideoDetailActivity::class.java).apply {
                putExtra("videoBean", videoBean)
                putExtra("actionType", actionType)
            })
        }

        /**
         * Fetches the video first and opens the page only from the subscriber, which passes true
         * as its toastErrorMessage flag. The RxManager is local to this call.
         */
        fun launchActivityById(context: Context, videoId: Int, actionType: Int = ACTION_TYPE_UNDEFINED) {
            val mRxManager = RxManager()
            mRxManager.add(RequestService.getInstance().getVideoDetail(videoId).subscribe(
                LaunchByIdSubscriber(context, actionType, true)
            ))
        }
    }

    /**
     * Stays null if the extra is missing, and then the praise, comment, report and share actions
     * do nothing. It is not private so that ShareClickListener can read it.
     */
    var mVideoBean: VideoBean? = null
    /**
     * Created only in pageInit. When the page starts offline, that happens only after the retry
     * click.
     */
    private var mCommunityVideoDetailHeaderView: CommunityVideoDetailHeaderView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered first so that onFavoriteEvent receives updates; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        // Stops any playback started elsewhere before this page's player starts.
        GSYVideoManager.releaseAllVideos()
        mVideoBean = intent.getParcelableExtra("videoBean")
        // A missing extra defaults to ACTION_TYPE_UNDEFINED, which gives false.
        val autoShowAllComment: Boolean = intent.getIntExtra("actionType", ACTION_TYPE_UNDEFINED) == ACTION_TYPE_COMMENT

        // The animation plays only when the video is not yet favorited. The count and icon are not
        // changed here; onFavoriteEvent updates them.
        community_detail_bottom_praise_text.setOnClickListener {
            mVideoBean?.let{
                if (!it.favorited) {
                    Constants.showPraiseAnimation(this, community_detail_bottom_praise_text)
                }
                doFavoriteLogic(this, it)
            }
        }
        community_detail_bottom_share_text.setOnClickListener(ShareClickListener(this))
        community_detail_recommend_list.setRefreshEnable(false)
        // Connectivity is checked only once, at creation.
        if (NetworkUtil.isConnected(this)) {
            pageInit(autoShowAllComment)
        } else {
            // Offline path: a skeleton in Fail status becomes the list's empty view and the bottom
            // bar stays hidden. The retry calls pageInit(false), so comments are never
            // auto-expanded after a retry.
            val mSkeletonLoadingView = SkeletonBuilder(this@CommunityVideoDetailActivity)
                .setVerticalBias(0.2f)
                .setSkeletonLayoutId(R.layout.layout_skeleton_video)
                .setLayoutManager(LinearLayoutManager(this@CommunityVideoDetailActivity))
                .setEmptyIcon(R.mipmap.pic_video)
                .setErrorClickListener(View.OnClickListener {
                    pageInit(false)
                })
                .build()
            community_detail_bottom_divider.visibility = View.GONE
            community_detail_bottom_container.visibility = View.GONE
            mSkeletonLoadingView.status = SkeletonLoadingView.Status.Fail
            community_detail_recommend_list.setEmptyView(mSkeletonLoadingView)
        }

        // Runs even when offline, so the player starts and the view is reported regardless of
        // connectivity. The page source is set before the bean reaches the player and the reports.
        mVideoBean?.let{
            it.belongPageSource = "videoDetailPage"
            initPlayer(it, autoShowAllComment)
            videoViewReport(it)
        }

        // If there is no current user and no bean, both sides are null and compare equal, so the
        // button is hidden.
        community_detail_more.visibility = if (getCurrentUser()?.uid == mVideoBean?.uid) View.GONE else View.VISIBLE
    }

    private fun pageInit(autoShowAllComment:Boolean) {
        // Builds the recommend list, its header and the bottom bar. It is called from onCreate
        // when online or from the offline retry.
        video_detail_layout.setPageInited(true)
        // Registers this activity as the list listener; requestData below overrides that
        // listener's method.
        community_detail_recommend_list.setCommunityVideoListListener(
            5,
            this,
            false,
            false
        )
        mCommunityVideoDetailHeaderView = CommunityVideoDetailHeaderView(
            this
        ).also { header ->
            header.setView(mVideoBean, autoShowAllComment)
        }
        // Not null here, because it was assigned just above.
        community_detail_recommend_list.setHeaderView(mCommunityVideoDetailHeaderView!!)

        requestData(true)
        community_detail_bottom_divider.visibility = View.VISIBLE
        community_detail_bottom_container.visibility = View.VISIBLE
        setBottomPraiseText()
    }

    /**
     * With refresh true it fetches recommendations for the current video id and its topic id,
     * which may be null, and does nothing if there is no bean. With refresh false it hands the
     * list an empty page flagged false.
     */
    override fun requestData(refresh: Boolean) {
        if (refresh) {
            mVideoBean?.apply {
                mRxManager.add(CommunityService.getInstance()
                    .detailRecommendList(
                        mVideoBean!!.id,
                        this.topicInfo?.id
                    ).subscribe(object : BaseResponseSubscriber<List<VideoBean>>(){
                        override fun responseOnNext(t: List<VideoBean>?) {
                            // Tags each recommended video so that later reports carry this page's
                            // source.
                            t?.forEach {
                                it.belongPageSource = "videoDetailPage"
                            }
                            t?.apply {
                                // The recommend label is shown only when at least one video came
                                // back. An empty list is still passed on, but a null response
                                // leaves the list untouched.
                                if (t.isNotEmpty()) {
                                    mCommunityVideoDetailHeaderView?.setRecommendVideoTextVisible()
                                }
                                community_detail_recommend_list.setRequestData(t.toMutableList(), true)
                            }
                        }
                    }))
            }
        } else {
            community_detail_recommend_list.setRequestData(arrayListOf<VideoBean>(), false)
        }
    }

    fun getRecyclerView() = community_detail_recommend_list.getRecyclerView()

    /**
     * Text colour and icon both switch on favorited; the text shows the formatted favoriteds
     * count.
     */
    private fun setBottomPraiseText() {
        if (mVideoBean == null) {
            return
        }

        mVideoBean?.let {
            community_detail_bottom_praise_text.text = Utils.formatCount(it.favoriteds, "点赞")
            community_detail_bottom_praise_text.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (it.favorited) R.color.theme_color else R.color.c333333
                )
            )
            // 获取点赞图标
            val drawable: Drawable? = ContextCompat.getDrawable(this,
                if (it.favorited) R.mipmap.ic_community_praise_pressed else R.mipmap.ic_community_praise)

            // 设置图标尺寸和位置
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

            // 设置图标
            community_detail_bottom_praise_text.setCompoundDrawables(drawable, null, null, null)
        }
    }

    private fun initPlayer(videoBean: VideoBean, autoShowAllComment: Boolean) {
        // Worked example on a 1080×2340 screen: maxHeight = min(1620, 1638) = 1620 and
        // defaultHeight = 723. A 1080×1920 video gives min(1920, 1620) = 1620, so isHeight is
        // true. A 1920×1080 video gives 1080*1080/1920 = 607, so isHeight is false. A realWidth of
        // 0 falls back to 723.
        val maxHeight = kotlin.math.min((1.5f * App.get().screenWidth).toInt(), (0.7 * App.get().screenHeight).toInt())

        val defaultHeight = (0.67f * App.get().screenWidth).toInt()
        val width: Int = App.get().screenWidth
        // The multiplication happens before the integer division, so precision is kept until the
        // final truncation.
        val height: Int = if (videoBean.realWidth > 0) kotlin.math.min(
            videoBean.realHeight * width / videoBean.realWidth,  maxHeight) else defaultHeight
        val isHeight = height > defaultHeight
        community_detail_player.setBackgroundRadius(0)
        community_detail_player.layoutParams = community_detail_player.layoutParams.also {
            it.width = width
            // A tall video is shown at the default height when comments auto-open or the device is
            // offline. VideoDetailLayout still receives the full height below.
            it.height = if (isHeight && (autoShowAllComment || !NetworkUtil.isConnected(this))) defaultHeight else height
        }
        community_detail_player.setData(videoBean, 0, true, false, null)
        // Fullscreen is entered only while playback has not completed; after completion the button
        // does nothing.
        community_detail_player.fullscreenButton.setOnClickListener {
            //直接横屏
            if (community_detail_player.currentState != StandardGSYVideoPlayer.CURRENT_STATE_AUTO_COMPLETE) {
                community_detail_player.startWindowFullscreen(this, true, true)
                ExpandOrientationUtils.getInstance().resolveByClick()
            }
        }

        video_detail_layout.setVideoParams(height, defaultHeight, isHeight)
        community_detail_player.setBlurBackgroundImage(videoBean.coverImg?.coverImgPath)

        community_detail_player.startPlay()
        videoActionReport(videoBean, "videoAutoPlay")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // isResume comes from BaseActivity; rotations while not resumed are ignored.
        if(!isResume) return

        community_detail_player?.onConfigurationChanged(this,newConfig, ExpandOrientationUtils.getInstance(),true,true)
    }

    override fun getLayoutId() = R.layout.activity_community_video_detail

    override fun isShow() = false

    /**
     * Dispatches by view id for the back, comment and more buttons.
     */
    fun onClick(view: View) {
        when(view.id) {
            R.id.community_detail_back -> onBackPressed()
            R.id.community_detail_bottom_comment_text -> {
                // Collapses the video before opening the reply input for this video id.
                video_detail_layout.collapsed()
                mVideoBean?.let {videoBean ->
                    mCommunityVideoDetailHeaderView?.mCommentHandler?.replyComment(this, videoBean.id)
                }
            }
            R.id.community_detail_more -> {
                // Choice 1 reports videoHated and shows a toast. Choice 2 reports videoReport and
                // opens the report window with the id, or 0 when there is no bean. Any other value
                // is ignored.
                CommunityVideoMoreWindow.show(this) {
                    when(it) {
                        1 -> {
                            mVideoBean?.let { videoBean ->
                                videoActionReport(videoBean, "videoHated")
                            }
                            ToastUtil.showToast("标记成功，将减少此类视频的推荐")
                        }
                        2 -> {
                            mVideoBean?.let { videoBean ->
                                videoActionReport(videoBean, "videoReport")
                            }
                            showReportWindow(this, mVideoBean?.id ?: 0, {}, {})
                        }
                    }
                }
            }
        }
    }

    fun collapsedVideo() {
        video_detail_layout.collapsed()
    }

    /**
     * The container fills the area below the player. Example: with a 2340 screen and a 723 player,
     * it is 1617 tall with a top margin of 723. A topToTop of 0 refers to the parent constraint
     * id. The layout is collapsed first, before the player height is read.
     */
    fun generateCommentContainer(): GestureSwipeBackLayout {
        val commentContainer = GestureSwipeBackLayout(this)
        video_detail_layout.collapsed(false)
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            App.get().screenHeight
                    - community_detail_player.height
        )
        layoutParams.topToTop = 0
        layoutParams.topMargin = community_detail_player.height
        community_detail_root_container.addView(commentContainer, layoutParams)
        return commentContainer
    }

    /**
     * Each step consumes the press in this order: leave fullscreen, close the second-level comment
     * view, then close the comment view. Only when none applies does the page finish and release
     * all videos.
     */
    override fun onBackPressed() {
        //先返回正常状态
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }

        findViewById<CommunityCommentSecondView>(R.id.second_comment_view)?.apply {
            close()
            return
        }
        findViewById<CommunityCommentView>(R.id.comment_view)?.apply {
            close()
            return
        }

        super.onBackPressed()
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * Pairs with the registration in onCreate; the header releases its own registrations too.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mCommunityVideoDetailHeaderView?.unRegister()
    }

    @Subscribe
    fun onFavoriteEvent(favoriteEvent: FavoriteEvent) {
        // Events for other videos are ignored.
        if (null == mVideoBean || mVideoBean?.id != favoriteEvent.videoId){
            return
        }
        mVideoBean?.let {
            it.favorited = favoriteEvent.favorited
            // Example: 12 favorited gives 13. An unfavorite at 0 stays at 0 because of the max
            // floor.
            it.favoriteds =
                if (favoriteEvent.favorited) it.favoriteds + 1 else kotlin.math.max(it.favoriteds - 1, 0)
            mCommunityVideoDetailHeaderView?.setCountText(it)
            setBottomPraiseText()
        }
    }

    /**
     * Leaving the page pauses playback and drops out of window fullscreen.
     */
    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
        GSYVideoManager.backFromWindowFull(this)
    }

    /**
     * The first resume is skipped because initPlayer already started playback; later resumes
     * continue it.
     */
    override fun onNotFirstResume() {
        super.onNotFirstResume()
        community_detail_player.resumePlay()
    }
}

/**
 * 按视频id拉取详情后打开社区视频详情页
 */
internal class LaunchByIdSubscriber(private val context: Context,
                                    private val actionType: Int,
                                    toastErrorMessage: Boolean)
    : BaseResponseSubscriber<VideoBean>(toastErrorMessage) {

    override fun responseOnNext(t: VideoBean?) {
        // A null response opens nothing.
        if (t == null) {
            return
        }
        CommunityVideoDetailActivity.launchActivity(context, t, actionType)
    }
}

/**
 * 详情页底部分享：选择分享目标后分享当前视频
 */
internal class ShareClickListener(private val activity: CommunityVideoDetailActivity)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        // The window's callback passes the chosen target as it. Nothing is shared if the page has
        // no bean.
        CommunityShareWindow.show(activity) {
            activity.mVideoBean?.apply {
                communityVideoShare(activity, this, it)
            }
        }
    }
}
