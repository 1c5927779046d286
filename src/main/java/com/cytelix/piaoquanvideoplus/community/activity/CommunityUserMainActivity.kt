/*
 * Shows one community user's homepage: a collapsing header with avatar, blurred background,
 * nickname, intro, counts and follow buttons, above a two-column staggered grid of that user's
 * videos that can be sorted hot or latest and paged by load-more. onCreate reads the target uid. A
 * placeholder user is drawn from intent extras with no request, -1 closes the screen, and any
 * other uid runs pageRequest, which loads the header and then the first video page.
 * requestUserVideos shares pageNum, sortType and the adapter's data across refreshes and load-more
 * calls. Follow buttons are kept in step by FollowedEvent from EventBus and by appBarState, which
 * decides whether the collapsed toolbar shows its own follow button.
 */
package com.cytelix.piaoquanvideoplus.community.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.google.android.material.appbar.AppBarLayout
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.StaggeredGridBorderExpandDecoration
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.follow
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.community.adapter.CommunityGridVideoAdapter
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonBuilder
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.dp
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.statusbar.StatusBarUtils
import com.cytelix.piaoquanvideoplus.view.AppBarStateChangeListener
import com.cytelix.piaoquanvideoplus.view.CircularImageView
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CommunityUserMainActivity : BaseActivity(), OnLoadMoreListener {

    /**
     * Last state reported by AppBarStateChangeListener; 1 is handled as the collapsed state (not
     * at top), where the toolbar title and the toolbar follow button appear.
     */
    private var appBarState: Int = 0

    /**
     * -1 means no uid was passed; UN_LOGIN_UID marks a placeholder user whose header comes from
     * intent extras.
     */
    private var mTargetUid: Int = -1
    /**
     * Starts empty and also hosts the skeleton empty view and the load-more module used for
     * paging.
     */
    private var mAdapter: CommunityGridVideoAdapter = CommunityGridVideoAdapter(ArrayList())

    //视频排序 1热门 2最新
    private var sortType = 1
    /**
     * Null until it is built later in onCreate, so status calls made before that point have no
     * effect.
     */
    private var mSkeletonLoadingView: SkeletonLoadingView? = null

    //页码
    private var pageNum = 1

    //每页加载数量
    private val pageSize = 10


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Falls back to -1 when the extra is missing, which the branch below treats as an invalid
        // id.
        mTargetUid = intent.getIntExtra(INTENT_EXTRA_UID, -1)
        // Placeholder user: the header is built locally and no network request is made for either
        // the header or the videos.
        if (mTargetUid == UN_LOGIN_UID) {
            val fakeAvatar = intent.getStringExtra(INTENT_EXTRA_FAKE_AVATAR)
            val fakeNickName = intent.getStringExtra(INTENT_EXTRA_FAKE_NICKNAME)
            setUserHeaderView(
                UserMainHeaderBean(
                    avatarUrl = fakeAvatar,
                    nickName = fakeNickName,
                    uid = mTargetUid,
                )
            )
            mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Empty)
        } else if (mTargetUid == -1) {
            ToastUtil.showToast("用户Id异常")
            finish()
            // Returning skips all view setup; EventBus was already registered above and is
            // released in onDestroy.
            return
        } else {
            pageRequest()
        }
        StatusBarUtils.setTransparent(this)
        // Toggles sortType between 1 (hot) and 2 (latest), repaints the sort buttons and reloads
        // the list as a refresh.
        findViewById<RCRelativeLayout>(R.id.sort_layout).setOnClickListener {
            // When collapsed, the app bar is expanded first so the sort bar is visible after the
            // switch.
            if (appBarState == 1) {
                //不在顶部的时候需要滑动到顶部以露出排序栏
                findViewById<AppBarLayout>(R.id.my_video_app_bar_layout).setExpanded(true, true)
            }
            when (sortType) {
                1 -> {
                    sortType = 2
                }
                2 -> {
                    sortType = 1
                }
            }
            setSortView()
            mRxManager.reset()
            // A refresh resets paging: pageNum goes back to 1 for hot, and latest sends a
            // timestamp of 0.
            requestUserVideos(true)
        }
        findViewById<ImageView>(R.id.user_page_back).setOnClickListener {
            finish()
        }
        setSortView()
        // Two vertical columns; the skeleton below uses the same layout manager and a 4.5dp
        // decoration so the placeholder grid matches the real one.
        findViewById<RecyclerView>(R.id.user_main_video_recycler_view).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.user_main_video_recycler_view).addItemDecoration(
            StaggeredGridBorderExpandDecoration(
                4.5f.dp.toInt()
            )
        )
        findViewById<RecyclerView>(R.id.user_main_video_recycler_view).adapter = mAdapter
        // Load-more calls come back to onLoadMore, which asks for the next page without
        // refreshing.
        with(mAdapter.loadMoreModule) {
            setOnLoadMoreListener(this@CommunityUserMainActivity)
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val videoBean = mAdapter.getItem(position) as? VideoBean
            videoBean?.let {
                CommunityVideoDetailActivity.launchActivity(this, it)
            }
        }
        // Tapping the error state retries pageRequest, so both the header and the first video page
        // are fetched again.
        mSkeletonLoadingView = SkeletonBuilder(this)
            .setVerticalBias(0.3f)
            .setSkeletonLayoutId(R.layout.layout_skeleton_user_video_grid)
            .setLayoutManager(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
            .setItemDecoration(StaggeredGridBorderExpandDecoration(4.5f.dp.toInt()))
            .setEmptyIcon(R.mipmap.pic_video)
            .setErrorClickListener {
                mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Loading)
                pageRequest()
            }
            .setEmptyText("TA还没有作品哦")
            .build()
        // The non-null assertion holds because build() has just assigned the view.
        mAdapter.setEmptyView(mSkeletonLoadingView!!)
        // The skeleton exists only from this point, so the Empty status for the placeholder user
        // is applied here.
        if (mTargetUid == UN_LOGIN_UID) mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Empty)
        findViewById<AppBarLayout>(R.id.my_video_app_bar_layout).addOnOffsetChangedListener(object :
            AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: Int) {
                appBarState = state
                // Collapsed: black back arrow, visible title and light status bar. The toolbar
                // follow button copies the main follow button's visibility, so it shows only when
                // that button does.
                if (state == 1) {
                    findViewById<ImageView>(R.id.user_page_back).setImageResource(R.drawable.ic_baseline_arrow_back_ios_24_black)
                    findViewById<TextView>(R.id.user_page_title).visibility = View.VISIBLE
                    QMUIStatusBarHelper.setStatusBarLightMode(this@CommunityUserMainActivity)
                    findViewById<FrameLayout>(R.id.community_user_main_header_follow_button).visibility =
                        findViewById<FrameLayout>(R.id.community_user_main_follow_button).visibility
                } else {
                    findViewById<ImageView>(R.id.user_page_back).setImageResource(R.drawable.ic_baseline_arrow_back_ios_24_white)
                    findViewById<TextView>(R.id.user_page_title).visibility = View.GONE
                    QMUIStatusBarHelper.setStatusBarDarkMode(this@CommunityUserMainActivity)
                    findViewById<FrameLayout>(R.id.community_user_main_header_follow_button).visibility =
                        View.GONE
                }
            }

            override fun onAppBarOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Toolbar opacity follows scroll progress. For example, an offset of -150 with a
                // total range of 300 gives alpha 0.5, a half-opaque white bar.
                val absOffset = abs(1.0f * verticalOffset)
                val appBarTotal = appBarLayout!!.totalScrollRange
                val alpha = absOffset / appBarTotal
                findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                    Utils.changeAlpha(
                        Color.WHITE, alpha
                    )
                )
            }
        })
        // Both follow buttons pass false and the unfollow button passes true; visibility changes
        // arrive later through onFollowEvent when a matching FollowedEvent is posted.
        findViewById<FrameLayout>(R.id.community_user_main_follow_button).setOnClickListener {
            follow(this, mTargetUid, false)
        }
        findViewById<FrameLayout>(R.id.community_user_main_header_follow_button).setOnClickListener {
            follow(this, mTargetUid, false)
        }
        findViewById<FrameLayout>(R.id.community_user_main_un_follow_button).setOnClickListener {
            follow(this, mTargetUid, true)
        }
    }

    /**
     * The header is requested first and the first video page only after it succeeds. A header
     * failure sets the Fail status, and its retry repeats this whole sequence.
     */
    private fun pageRequest() {
        //用户信息
        mRxManager.add(UserService.getInstance().getHomepagehead(mTargetUid)
            .subscribe(object : BaseResponseSubscriber<UserMainHeaderBean>() {
                override fun responseOnNext(it: UserMainHeaderBean) {
                    // The header is drawn before the video refresh is started.
                    setUserHeaderView(it)
                    requestUserVideos(true)
                }

                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                    mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Fail)
                }
            })
        )
    }

    /**
     * Fills every header view from the bean; used both for the server response and for the
     * placeholder user built from intent extras.
     */
    private fun setUserHeaderView(
        it: UserMainHeaderBean,
    ) {
        ImageLoader.getInstance()
            .displayImage(
                it.avatarUrl,
                findViewById<CircularImageView>(R.id.topic_detail_cover_image)
            )
        // The same avatar URL is shown sharp in the round view and blurred in the background.
        ImageLoader.getInstance().displayImageBlur(
            it.avatarUrl,
            findViewById<ImageView>(R.id.community_user_main_background_image), 8, 3
        )
        findViewById<TextView>(R.id.community_user_main_nick_text).text = it.nickName
        // The intro line is hidden when the introduction is null or empty.
        findViewById<TextView>(R.id.community_user_main_info_text).visibility =
            (if (it.userExtInfoVO.introduction.isNullOrEmpty()) View.GONE else View.VISIBLE)
        findViewById<TextView>(R.id.community_user_main_info_text).text =
            it.userExtInfoVO.introduction
        findViewById<TextView>(R.id.all_video_text).text = "全部视频 ${it.videos}"
        findViewById<TextView>(R.id.user_page_title).text = it.nickName
        // Follow visibility depends on appBarState at this moment; later app bar changes update
        // the toolbar button separately.
        setFollowButtonStatus(it.isFollowed)
        findViewById<TextView>(R.id.play_count_text).text = it.playCountFormatStr
        // The favorite count is always blanked rather than filled from the bean.
        findViewById<TextView>(R.id.favorite_count_text).text = ""
        // Following and fan counts go through Utils.formatCountFor with the "万" unit.
        findViewById<TextView>(R.id.follow_count_text).text =
            Utils.formatCountFor(it.idols, "万")
        findViewById<TextView>(R.id.fans_count_text).text =
            Utils.formatCountFor(it.fans, "万")
    }

    /**
     * Sets the three follow buttons from the followed flag. On the viewer's own page all three
     * stay hidden.
     */
    private fun setFollowButtonStatus(followed: Boolean) {
        // If there is no current user, null never equals the uid, so the buttons are shown.
        if (getCurrentUser()?.uid == mTargetUid) {
            //如果该主页是当前用户的主页
            findViewById<FrameLayout>(R.id.community_user_main_follow_button).visibility =
                View.GONE
            findViewById<FrameLayout>(R.id.community_user_main_un_follow_button).visibility =
                View.GONE
            findViewById<FrameLayout>(R.id.community_user_main_header_follow_button).visibility =
                View.GONE
            return
        }
        findViewById<FrameLayout>(R.id.community_user_main_follow_button).visibility =
            (if (followed) View.GONE else View.VISIBLE)
        findViewById<FrameLayout>(R.id.community_user_main_un_follow_button).visibility =
            (if (followed) View.VISIBLE else View.GONE)
        // The toolbar copy appears only while collapsed and not followed, matching the rule in
        // onStateChanged.
        if (appBarState == 1) {
            findViewById<FrameLayout>(R.id.community_user_main_header_follow_button).visibility =
                (if (followed) View.GONE else View.VISIBLE)
        } else {
            findViewById<FrameLayout>(R.id.community_user_main_header_follow_button).visibility =
                View.GONE
        }
    }

    /**
     * Called by the adapter's load-more module when the list nears its end.
     */
    override fun onLoadMore() {
        requestUserVideos(false)
    }

    // 请求推荐和最新视频的数据
    private fun requestUserVideos(refreshRequest: Boolean) {
        val subscriber = object : BaseResponseSubscriber<List<VideoBean>>() {

            override fun responseOnNext(t: List<VideoBean>?) {
                if (t != null) {
                    // Keeps a video only if isAuditAndTranscodeAvailable is true and, when
                    // topicInfo is present, its isAvailable is true. A null isAvailable drops the
                    // video.
                    val data = t.filter { videoBean ->
                        var topicAvailable = true
                        if (videoBean.topicInfo != null) {
                            topicAvailable = videoBean.topicInfo?.isAvailable ?: false
                        }
                        return@filter videoBean.isAuditAndTranscodeAvailable && topicAvailable
                    }
                    // Emptiness is checked after filtering, so a page whose items are all filtered
                    // out counts as empty and ends load-more.
                    val empty = data.isEmpty()

                    if (refreshRequest) {
                        if (empty) {
                            // 空数据
                            mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Empty)
                        } else {
                            // The sort bar appears only once a refresh returns data, and the error
                            // path hides it again while the list is empty.
                            findViewById<RelativeLayout>(R.id.video_sort_container).visibility =
                                View.VISIBLE
                            // A refresh replaces the adapter's list instead of appending to it.
                            mAdapter.setNewInstance(data.toMutableList())
                        }
                    } else {
                        if (empty) {
                            // 数据全部加载完毕
                            mAdapter.loadMoreModule.loadMoreEnd()
                        } else {
                            //成功获取更多数据
                            mAdapter.addData(data.toMutableList())
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                    // Advances after every non-null response, including empty ones. A refresh sets
                    // pageNum to 1, this makes it 2, and the next load-more asks for page 2. Only
                    // the hot request reads it.
                    pageNum++

                } else {
                    if (refreshRequest) {
                        // 空数据
                        mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Empty)
                    } else {
                        // 数据全部加载完毕
                        mAdapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }

            // Errors from refreshes and load-more calls alike mark load-more as failed; the Fail
            // skeleton replaces the grid only when nothing has been loaded yet.
            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                ToastUtil.showToast(message + "")
                // 失败
                mAdapter.loadMoreModule.loadMoreFail()
                if (mAdapter.data.isEmpty()) {
                    mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Fail)
                    findViewById<RelativeLayout>(R.id.video_sort_container).visibility = View.GONE
                }
            }
        }
        // Hot pages are addressed by pageNum. Latest pages use a cursor instead: the lastTimestamp
        // of the last adapter item whose itemType is 2018, or 0 on a refresh.
        when (sortType) {
            1 -> {
                if (refreshRequest) pageNum = 1
                // 热门视频
                mRxManager.add(
                    UserService.getInstance()
                        .loadHotVideosByCollectionId(0, mTargetUid, pageNum, pageSize)
                        .subscribe(subscriber)
                )
            }
            else -> {
                // 最新视频
                mRxManager.add(
                    UserService.getInstance()
                        .loadLatelyVideosByCollectionId(
                            0,
                            mTargetUid,
                            if (refreshRequest) 0L else (mAdapter.data.last { it.itemType == 2018 } as VideoBean).lastTimestamp,
                            pageSize
                        )
                        .subscribe(subscriber)
                )
            }
        }
    }


    /**
     * Highlights the hot button when sortType is 1 and the latest button otherwise, swapping
     * background and text colors between the two.
     */
    private fun setSortView() {
        when (sortType) {
            1 -> {
                findViewById<RCRelativeLayout>(R.id.sort_new).setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.sort_background_normal
                    )
                )
                findViewById<TextView>(R.id.sort_new_text).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.sort_text_normal
                    )
                )
                findViewById<RCRelativeLayout>(R.id.sort_hot).setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.sort_background_selected
                    )
                )
                findViewById<TextView>(R.id.sort_hot_text).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.sort_text_normal_selected
                    )
                )
            }
            else -> {
                findViewById<RCRelativeLayout>(R.id.sort_hot).setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.sort_background_normal
                    )
                )
                findViewById<TextView>(R.id.sort_hot_text).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.sort_text_normal
                    )
                )
                findViewById<RCRelativeLayout>(R.id.sort_new).setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.sort_background_selected
                    )
                )
                findViewById<TextView>(R.id.sort_new_text).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.sort_text_normal_selected
                    )
                )
            }
        }
    }

    /**
     * Under EventBus's default thread mode this runs on the thread that posted the event; events
     * for other users are ignored.
     */
    @Subscribe
    fun onFollowEvent(followedEvent: FollowedEvent) {
        if (followedEvent.targetUid == mTargetUid) {
            setFollowButtonStatus(
                followedEvent.followed
            )
        }
    }

    /**
     * Pairs with the register call at the start of onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_community_user_main
    }

    override fun isStatusBarLightMode(): Boolean {
        return true
    }

    companion object {

        /**
         * Public so other code can pass or check this placeholder id.
         */
        const val UN_LOGIN_UID = -110

        private const val INTENT_EXTRA_UID = "targetUid"
        private const val INTENT_EXTRA_FAKE_AVATAR = "fakeAvatar"
        private const val INTENT_EXTRA_FAKE_NICKNAME = "fakeNickName"
        /**
         * A null uid is sent as -1, which makes the screen show a toast and finish immediately.
         */
        fun launchActivity(
            context: Context,
            uid: Int?
        ) {
            Intent(context, CommunityUserMainActivity::class.java).apply {
                this.putExtra(INTENT_EXTRA_UID, uid ?: -1)
                context.startActivity(this)
            }
        }

        /**
         * Opens the page for a placeholder user. Null avatar and nickname are replaced with
         * defaults so both extras are always non-null strings.
         */
        fun launchActivityForUnLoginUser(
            context: Context,
            fakeAvatar: String?,
            fakeNickName: String?,
        ) {
            Intent(context, CommunityUserMainActivity::class.java).apply {
                this.putExtra(INTENT_EXTRA_UID, UN_LOGIN_UID)
                this.putExtra(INTENT_EXTRA_FAKE_AVATAR, fakeAvatar ?: "")
                this.putExtra(INTENT_EXTRA_FAKE_NICKNAME, fakeNickName ?: "神秘人")
                context.startActivity(this)
            }
        }
    }

}
