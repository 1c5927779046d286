/*
 * Shows a vertical one-video-per-page feed seeded with a list and a selected video, then extended
 * with further pages from the service chosen by the "pageFrom" extra. Companion launch helpers
 * pass the seed list through the top-level sInitVideoList, which onCreate copies and clears, so a
 * helper must set it just before the activity is created. Playback runs through startPlay and
 * mPlayHandler, which send a PlayPayload or ResumePayload to the item at mSelectListPosition;
 * VideoPagerListener moves that position as the user swipes. EventBus handlers patch follow state,
 * add recommended videos, insert pages or close the screen.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.OrientationHelper

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.search.SearchVideoResultBean
import com.cytelix.piaoquanvideoplus.adapter.PlayPayload
import com.cytelix.piaoquanvideoplus.adapter.ResumePayload
import com.cytelix.piaoquanvideoplus.adapter.VideoPageAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.common.UserSubscribeEvent
import com.cytelix.piaoquanvideoplus.common.VideoDeletedEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendLoadEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendRequestFinishEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendStartCountEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendTapedEvent
import com.cytelix.piaoquanvideoplus.common.playerEventReport
import com.cytelix.piaoquanvideoplus.player.CommonPlayer
import com.cytelix.piaoquanvideoplus.player.ExpandOrientationUtils
import com.cytelix.piaoquanvideoplus.player.GsyVideoStatusManager
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.view.BetterGesturesRecyclerView
import com.cytelix.piaoquanvideoplus.view.VideoListPager
import com.cytelix.piaoquanvideoplus.view.recycler.PagerLayoutManager
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.Debuger

import kotlinx.android.synthetic.main.activity_video_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import rx.Subscriber

/**
 * Values of the "pageFrom" extra. Each picks the page source label in onCreate and the request in
 * getVideos. H5, SEARCH_RECOMMEND, CREATE_COURSES and MESSAGE have no branch in getVideos, so no
 * further pages are requested for them. H5 also arms the one-time insertion done in
 * onVideoRecommendRequestFinishEvent.
 */
const val DETAIL_PAGE_FROM_USER_VIDEO = 1
const val DETAIL_PAGE_FROM_FAOVRITE_VIDEO = 2
const val DETAIL_PAGE_FROM_FOLLOW = 3
const val DETAIL_PAGE_FROM_H5 = 5
const val DETAIL_PAGE_FROM_SEARCH_RESULT = 6
const val DETAIL_PAGE_FROM_SEARCH_RECOMMEND = 7
const val DETAIL_PAGE_FROM_USER_UPLOAD = 8

const val DETAIL_PAGE_FROM_CREATE_COURSES = 9
const val DETAIL_PAGE_FROM_MESSAGE = 10
const val DETAIL_PAGE_FROM_CREATE_CASE = 11
const val DETAIL_PAGE_FROM_CREATE_CASE_PARENT = 12

class VideoDetailActivity : BaseActivity() {
    /**
     * Holds one VideoPageEntity per video, each with pageType 1001 and a one-element listVideos.
     * It is internal so VideoPagerListener can read it.
     */
    internal lateinit var mVideoPageAdapter: VideoPageAdapter
    /**
     * True while a page request is in flight, and getVideos returns early while it is set. The
     * requestComplete of the subscriber that handled the request clears it, and so does a
     * pull-to-refresh.
     */
    internal var mIsLoadingMore = false
    private var mPageFrom = 0

    /**
     * Adapter position of the page on screen. onCreate clamps it to 0 when the selected video is
     * not in the seed list, and VideoPagerListener then moves it. The play handler,
     * onConfigurationChanged and the insertion of recommended pages all read it.
     */
    internal var mSelectListPosition = 0

    /**
     * Set once a non-initial fetch returns null or empty. VideoPagerListener skips preloading
     * while it is set, and only a pull-to-refresh clears it.
     */
    internal var mLoadMoreEnd = false
    private var userId: Int = 0
    private var groupId: Int = 0
    /**
     * One-shot switch: when false, the next onPause leaves the players running and sets it back to
     * true.
     */
    var pausePlayerWhenActivityPause = true
    private var mIsBackPressed = false

    /**
     * Page number for page-numbered requests. It starts from the "pageNum" extra and rises in
     * handleVideoListData for every non-null response, empty ones included.
     */
    private var mPageNum = 1
    private var mIsShare = true

    /**
     * For user-video pages, 1 asks for hot videos by page number, and any other value pages by the
     * last item's timestamp. It is also forwarded unchanged to listReproduceVideo.
     */
    private var sortType = 1
    /**
     * Posts the delayed dismissal of the update-count banner. It is cleared on refresh and in
     * onDestroy, so a queued dismissal does not run afterwards.
     */
    internal var mUpdateCountDismissHandler = Handler()
    private var mTextAnimSet: AnimatorSet? = null

    private val pageSize = 10
    private var mSearchKeyword = ""
    private var mProjectId = ""

    /**
     * Holds the selected video id on H5 launches and 0 otherwise.
     * onVideoRecommendRequestFinishEvent acts only on a matching id and then resets it, so the
     * insertion happens at most once.
     */
    private var mInsertedVideoId = 0

    /**
     * Default label, overwritten in onCreate per pageFrom. It is copied into each video's
     * belongPageSource and passed to playerEventReport.
     */
    private var mPageSource = "shanyinApp-videoDetail"

    /**
     * Counts consecutive deferrals of the current play or resume message. It starts at 1 and is
     * reset only when a message is delivered.
     */
    private var mHandlerRetryCount = 1

    private val mPlayWatchDog = Handler()

    private var mPlayWatchDogRetryCount = 0
    private val MAX_RETRY_COUNT = 3

    // Retries every 10ms until the list has no pending adapter updates, then plays or resumes the selected item
    private val mPlayHandler = object : Handler() {
        // A message with what 1 plays, using the autoType and triggerType from the bundle; what 2
        // resumes. While the list has pending adapter updates, the message is copied and re-sent
        // after 10ms. The count rises 2, 3, … and no copy is sent once it reaches 100, so a
        // message is retried at most 98 times, about one second. A message that arrives with the
        // count above 100 returns at once.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Log.e("nieqi", "vertical ${if (msg.what == 1) "play" else "resume"} handler execute...$mHandlerRetryCount")
            if (mHandlerRetryCount > 100) {
                return
            }
            // Waiting for pending updates lets the payload reach the item laid out at
            // mSelectListPosition after addData or scrollToPosition has been applied. The null
            // check covers a synthetic view lookup that finds no view.
            if (detail_list_pager != null && !detail_list_pager.hasPendingAdapterUpdates()) {
                mHandlerRetryCount = 1
                if (msg.what == 1) {
                    val autoType = msg.data.getLong("autoType")
                    val triggerType = msg.data.getString("triggerType") ?: ""
                    // A play request handled while the activity is not resumed is dropped rather
                    // than deferred. onNotFirstResume later resumes the player from the view tree.
                    if (isResume) {
                        mVideoPageAdapter.notifyItemChanged(mSelectListPosition, PlayPayload(autoType, triggerType))
                    }
                } else if (msg.what == 2) {
                    mVideoPageAdapter?.notifyItemChanged(mSelectListPosition, ResumePayload())
                }
            } else {
                mHandlerRetryCount++
                val message = obtainMessage()
                message.what = msg.what
                message.data = msg.data
                if (mHandlerRetryCount < 100) {
                    sendMessageDelayed(message, 10)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_detail
    }

    /**
     * Reads the extras and the seed list, builds the pages and attaches the pager. It then either
     * positions on the selected video and starts playback, or shows the loading overlay and
     * fetches the first page.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        mPageFrom = intent.getIntExtra("pageFrom", 0)
        mPageNum = intent.getIntExtra("pageNum", 1)
        mIsShare = intent.getBooleanExtra("isShare", true)
        val videoList = arrayListOf<VideoBean>()
        // The seed list is copied and the shared one is replaced at once, so a later launch that
        // sets no list starts empty instead of reusing these videos.
        videoList.addAll(sInitVideoList)
        sInitVideoList = mutableListOf()
        val videoBean = intent.getParcelableExtra<VideoBean>("selectedVideoBean")
        if (mPageFrom == DETAIL_PAGE_FROM_H5) {
            mInsertedVideoId = videoBean.id
        }
        // This is -1 when the selected video is not in the seed list; it is clamped to 0 below.
        val selectIndex = videoList.indexOfFirst { it.id == videoBean.id }
        sortType = intent.getIntExtra("sortType", 1)
        userId = intent.getIntExtra("userId", 0)
        groupId = intent.getIntExtra("groupId", 0)
        mSearchKeyword = intent.getStringExtra("searchKeyword") ?: ""
        mProjectId = intent.getStringExtra("projectId") ?: ""
        // Page origins without a branch here (H5 and unknown values) keep the default label.
        when (mPageFrom) {
            DETAIL_PAGE_FROM_USER_VIDEO -> {
                mPageSource = "shanyinApp-videoDetail_userHomePage"
            }
            DETAIL_PAGE_FROM_FAOVRITE_VIDEO -> {
                mPageSource = "shanyinApp-videoDetail_favorite"
            }
            DETAIL_PAGE_FROM_FOLLOW -> {
                mPageSource = "shanyinApp-followSingle"
            }
            DETAIL_PAGE_FROM_SEARCH_RESULT, DETAIL_PAGE_FROM_SEARCH_RECOMMEND -> {
                mPageSource = "shanyinApp-videoDetail_search"
            }
            DETAIL_PAGE_FROM_USER_UPLOAD -> {
                mPageSource = "shanyinApp-videoDetail_upload"
            }
            DETAIL_PAGE_FROM_CREATE_COURSES -> {
                mPageSource = "shanyinApp-videoDetail_create"
            }
            DETAIL_PAGE_FROM_MESSAGE -> {
                mPageSource = "shanyinApp-videoDetail_message"
            }
            DETAIL_PAGE_FROM_CREATE_CASE -> {
                mPageSource = "shanyinApp-videoDetail_reproduceCollection_child"
            }
            DETAIL_PAGE_FROM_CREATE_CASE_PARENT -> {
                mPageSource = "shanyinApp-videoDetail_reproduceCollection_father"
            }
        }
        val lists = arrayListOf<MultiItemEntity>()
        videoList.forEachIndexed { index, bean ->
            bean.belongPageSource = mPageSource
            // mainListPosition is the index in this outer list. listVideos starts with just this
            // video, and recommendation events later add more through the page's VideoListPager.
            val videoPageEntity = VideoPageEntity(bean, mainListPosition = index, pageType = 1001, listVideos = mutableListOf(bean))
            lists.add(videoPageEntity)
        }
        mVideoPageAdapter = VideoPageAdapter(lists)
        // Swipes reach VideoPagerListener, which keeps mSelectListPosition, playback and
        // preloading in step with the visible page.
        val manager = PagerLayoutManager(this, OrientationHelper.VERTICAL, false).apply {
            setOnViewPagerListener(VideoPagerListener(this@VideoDetailActivity))
        }
        detail_list_pager.layoutManager = manager
        detail_list_pager.setEdgeListener(object : BetterGesturesRecyclerView.EdgeListener {
            override fun onVerticalTop() {
                Debuger.printfError("onVerticalTop")
                // The follow feed refreshes by pulling down at the top, so the top-edge toast is
                // shown on the other pages only.
                if (mPageFrom != DETAIL_PAGE_FROM_FOLLOW) {
                    ToastUtil.showToast("到顶啦～")
                }
            }

            override fun onVerticalBottom() {
                Debuger.printfError("onVerticalBottom")
            }
        })
        detail_list_pager.adapter = mVideoPageAdapter
        // Releases any playing video before this list starts its own playback.
        GSYVideoManager.releaseAllVideos()
        user_page_back.setOnClickListener {
            onBackPressed()
        }
        mSelectListPosition = Math.max(selectIndex, 0)
        // Example: with 5 seeded videos and the selection at index 4, 5 - 4 = 1 < 2, so the next
        // page is fetched right away; at index 2, 3 videos remain and nothing is fetched yet. With
        // no seeded videos the overlay shows, and the initial fetch starts playback itself in
        // handleVideoListData.
        if (mVideoPageAdapter.data.size > 0) {
            detail_list_pager.scrollToPosition(mSelectListPosition)
            if (mVideoPageAdapter.data.size - mSelectListPosition < 2) {
                getVideos()
            }
            startPlay(15, "autoStart")
        } else {
            loading_layout.visibility = View.VISIBLE
            getVideos(true)
        }
        if (mPageFrom == DETAIL_PAGE_FROM_FOLLOW) {
            detail_refresh_layout.isEnabled = true
            detail_refresh_layout.setOnRefreshListener {
                // A refresh cancels in-flight requests, resets the paging flags and the banner,
                // and refetches as an initial fetch. Its VideoListSubscriber shows the new update
                // count and stops the spinner.
                mRxManager.reset()
                mIsLoadingMore = false
                mLoadMoreEnd = false
                mUpdateCountDismissHandler.removeCallbacksAndMessages(null)
                update_count_text.visibility = View.GONE
                mTextAnimSet?.cancel()
                // The dismissal animation shrinks and fades the banner, so its scale and alpha are
                // restored before it can be shown again.
                update_count_text.scaleX = 1f
                update_count_text.scaleY = 1f
                update_count_text.alpha = 1f
                getVideos(true)
            }
        } else {
            detail_refresh_layout.isEnabled = false
        }

        mVideoPageAdapter.setEmptyView(R.layout.layout_follow_empty)
        val footerView = LayoutInflater.from(this).inflate(R.layout.layout_video_list_load_end, null)
        mVideoPageAdapter.setFooterView(footerView)
    }

    /**
     * Returns null when the page at position is not bound to a view holder or the view lookup
     * throws. Callers must handle offscreen pages.
     */
    private fun getVideoPager(position: Int): VideoListPager? {
        val viewHolder = detail_list_pager.findViewHolderForAdapterPosition(position)
        try {
            if (viewHolder is BaseViewHolder) {
                return viewHolder.getView(R.id.video_list_pager_view)
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun getCurrentPlayer(): CommonPlayer? {
        return getVideoPager(mSelectListPosition)?.getCurrentPlayer()
    }

    /**
     * Updates follow state on every video by the followed user across all view-type-1 pages. An
     * unfollow also resets subscribeStatus to 0. Each changed page gets a
     * "VIDEO_PAGER_PAYLOAD_FOLLOW" partial update rather than a full rebind.
     */
    @Subscribe
    fun onFollowEvent(followedEvent: FollowedEvent) {
        mVideoPageAdapter.data.forEachIndexed { index, entity ->
            if (mVideoPageAdapter.getItemViewType(index) == 1) {
                val pageEntity = (entity as VideoPageEntity)
                var handle = false
                pageEntity.listVideos.forEach {
                    if (it.user != null && it.user!!.uid == followedEvent.targetUid) {
                        it.user?.followed = followedEvent.followed
                        if (!followedEvent.followed) {
                            it.user?.subscribeStatus = 0
                        }
                        handle = true
                    }
                }
                if (handle) {
                    mVideoPageAdapter.notifyItemChanged(index, "VIDEO_PAGER_PAYLOAD_FOLLOW")
                }
            }
        }
    }

    @Subscribe
    fun onUserSubscribeEvent(userSubscribeEvent: UserSubscribeEvent) {
        mVideoPageAdapter.data.forEachIndexed { index, entity ->
            if (mVideoPageAdapter.getItemViewType(index) == 1) {
                val pageEntity = (entity as VideoPageEntity)
                var handle = false
                pageEntity.listVideos.forEach {
                    if (it.user != null && it.user!!.uid == userSubscribeEvent.targetUid) {
                        it.user?.subscribeStatus = userSubscribeEvent.subscribeStatus
                        handle = true
                    }
                }
                if (handle) {
                    mVideoPageAdapter?.notifyItemChanged(index, "VIDEO_PAGER_PAYLOAD_FOLLOW")
                }
            }
        }
    }

    @Subscribe
    fun onVideoRecommendLoadEvent(videoRecommendLoadEvent: VideoRecommendLoadEvent) {
        if (videoRecommendLoadEvent.currentPageEntity.pageType == 1001) {
            Debuger.printfError("nieqi", "onVideoRecommendLoadEvent")
            (mVideoPageAdapter.data.find { it is VideoPageEntity && it.topVideoBean?.id == videoRecommendLoadEvent.currentPageEntity.topVideoBean?.id } as? VideoPageEntity)?.apply {
                getVideoPager(mVideoPageAdapter.data.indexOf(this))?.addRecommendVideo(this.currentPosition + 1, videoRecommendLoadEvent.recommendVideos[0])
            }
        }
    }

    @Subscribe
    fun onVideoRecommendStartCountEvent(videoRecommendStartCountEvent: VideoRecommendStartCountEvent) {
        if (videoRecommendStartCountEvent.currentPageEntity.pageType == 1001) {
            Debuger.printfError("nieqi", "videoRecommendStartCountEvent: $videoRecommendStartCountEvent")
            (mVideoPageAdapter.data.find { it is VideoPageEntity && it.topVideoBean?.id == videoRecommendStartCountEvent.currentPageEntity.topVideoBean?.id } as? VideoPageEntity)?.apply {
                val videoPager = getVideoPager(mVideoPageAdapter.data.indexOf(this))
                val recommendBean = videoPager?.getItemByPosition(this.currentPosition + 1)
                if (recommendBean != null) {
                    if (recommendBean.id != videoRecommendStartCountEvent.videoBean.id) {
                        videoPager?.tapedNewRecommendVideo(this.currentPosition + 1, videoRecommendStartCountEvent.videoBean)
                    }
                } else {
                    videoPager?.tapedRecommendVideo(this.currentPosition + 1, videoRecommendStartCountEvent.videoBean)
                }
                videoPager?.scroll2NextVideo(22)
            }
        }
    }

    @Subscribe
    fun onVideoRecommendTapdEvent(videoRecommendTapedEvent: VideoRecommendTapedEvent) {
        if (videoRecommendTapedEvent.currentPageEntity.pageType == 1001) {
            Debuger.printfError("nieqi", "videoRecommendTapedEvent: $videoRecommendTapedEvent")
            (mVideoPageAdapter.data.find { it is VideoPageEntity && it.topVideoBean?.id == videoRecommendTapedEvent.currentPageEntity.topVideoBean?.id } as? VideoPageEntity)?.apply {
                val videoPager = getVideoPager(mVideoPageAdapter.data.indexOf(this))
                val recommendBean = videoPager?.getItemByPosition(this.currentPosition + 1)
                if (recommendBean != null) {
                    if (recommendBean.id != videoRecommendTapedEvent.videoBean.id) {
                        videoPager?.tapedNewRecommendVideo(this.currentPosition + 1, videoRecommendTapedEvent.videoBean)
                    }
                } else {
                    videoPager?.tapedRecommendVideo(this.currentPosition + 1, videoRecommendTapedEvent.videoBean)
                }
                videoPager?.scroll2NextVideo(25)
            }
        }
    }

    /**
     * A null or empty response marks the end only on non-initial fetches. New pages continue
     * mainListPosition from the current size: with 10 pages present, 3 new videos get 10, 11 and
     * 12. On an initial fetch startPlay runs before addData. This works because the message is
     * handled on a later looper pass, where it waits for the pending updates.
     */
    fun handleVideoListData(t: List<VideoBean>?, initFetch: Boolean = false) {
        if (Utils.isListEmpty(t) && !initFetch) {
            mLoadMoreEnd = true
        }
        if (t != null) {
            if (t.isNotEmpty()) {
                val lists = arrayListOf<MultiItemEntity>()
                val heightPosition = mVideoPageAdapter.data.size
                t.forEachIndexed { index, videoBean ->
                    videoBean.belongPageSource = mPageSource

                    lists.add(VideoPageEntity(videoBean, mainListPosition = heightPosition + index, pageType = 1001, listVideos = mutableListOf(videoBean)))
                }
                if (initFetch) {
                    GSYVideoManager.releaseAllVideos()
                    startPlay(24, "autoStart")
                }
                mVideoPageAdapter.addData(lists)
            }
            // Counts every non-null response, so page numbers advance past empty pages too.
            mPageNum++
        }
    }

    /**
     * Cursor for timestamp-paged requests. It is 0 for an empty list, which asks for the first
     * page; otherwise it is the lastTimestamp of the last view-type-1 item's top video, or 0 if
     * that is null.
     */
    private fun getLasTimestamp(): Long {
        if (mVideoPageAdapter.data.size == 0) {
            return 0L
        }
        return (mVideoPageAdapter.data.last { it.itemType == 1 } as? VideoPageEntity)?.topVideoBean?.lastTimestamp
                ?: 0L
    }

    /**
     * Picks the request by pageFrom. User videos page by number when sortType is 1 and by
     * timestamp otherwise; favorites and the follow feed page by timestamp. Search results page by
     * number with 10 per page, and reproduce videos by number and sortType. Each request is added
     * to mRxManager so a refresh can cancel it.
     */
    fun getVideos(initFetch: Boolean = false) {
        if (mIsLoadingMore) {
            return
        }
        mIsLoadingMore = true
        val baseSubscriber = object : BaseResponseSubscriber<List<VideoBean>>() {
            override fun responseOnNext(t: List<VideoBean>?) {
                var list = t?.toMutableList()
                // Uploads are filtered to videos that pass isAuditAndTranscodeAvailable. For
                // example, 10 returned with 3 failing leaves 7, and a page where all fail is
                // handled as an empty page.
                if (mPageFrom == DETAIL_PAGE_FROM_USER_UPLOAD && t != null) {
                    list = arrayListOf()
                    t.forEach {
                        if (it.isAuditAndTranscodeAvailable()) {
                            list.add(it)
                        }
                    }
                }
                handleVideoListData(list, initFetch)
            }

            override fun requestComplete() {
                // Hides the first-load overlay and clears the loading guard.
                loading_layout.visibility = View.GONE
                mIsLoadingMore = false
            }
        }
        when (mPageFrom) {
            DETAIL_PAGE_FROM_USER_VIDEO, DETAIL_PAGE_FROM_USER_UPLOAD -> {
                if (sortType == 1) {
                    mRxManager.add(UserService.getInstance().loadHotVideosByCollectionId(groupId, userId, mPageNum, pageSize).subscribe(baseSubscriber))
                } else {
                    val lastTimestamp = getLasTimestamp()
                    mRxManager.add(UserService.getInstance().loadLatelyVideosByCollectionId(groupId, userId, lastTimestamp, pageSize).subscribe(baseSubscriber))
                }
            }
            DETAIL_PAGE_FROM_FAOVRITE_VIDEO -> {
                val lastTimestamp = getLasTimestamp()
                mRxManager.add(RequestService.getInstance().getFavoriteList(0, pageSize, lastTimestamp).subscribe(baseSubscriber))
            }
            DETAIL_PAGE_FROM_FOLLOW -> {
                val lastTimestamp = getLasTimestamp()
                // The follow feed uses VideoListSubscriber, which also drives its update banner
                // and refresh spinner.
                mRxManager.add(RequestService.getInstance().getFollowSingleList(userId, lastTimestamp, pageSize).subscribe(VideoListSubscriber(this, initFetch)))
            }
            DETAIL_PAGE_FROM_SEARCH_RESULT -> {
                mRxManager.add(RequestService.getInstance().searchVideo(mSearchKeyword, 10, mPageNum).subscribe(object : BaseResponseSubscriber<SearchVideoResultBean>() {
                    override fun responseOnNext(t: SearchVideoResultBean) {
                        handleVideoListData(t.videos, initFetch)
                    }

                    override fun requestComplete() {
                        mIsLoadingMore = false
                    }
                }))
            }
            DETAIL_PAGE_FROM_CREATE_CASE, DETAIL_PAGE_FROM_CREATE_CASE_PARENT -> {
                mRxManager.add(CreateService.getInstance().listReproduceVideo(mProjectId, mPageNum, pageSize, sortType).subscribe(baseSubscriber))
            }
        }
    }

    /**
     * Cancels the watchdog, then pauses the player and leaves full-screen mode. It skips both if
     * pausePlayerWhenActivityPause was cleared for this one pause.
     */
    override fun onPause() {
        super.onPause()
        mPlayWatchDog.removeCallbacksAndMessages(null)
        if (pausePlayerWhenActivityPause) {
            GSYVideoManager.onPause()
            GSYVideoManager.backFromWindowFull(this)
        } else
            pausePlayerWhenActivityPause = true
    }

    /**
     * Clearing queued messages first means only the newest play or resume request is delivered.
     * autoType and triggerType travel to the handler in the message bundle.
     */
    fun startPlay(autoType: Long, triggerType: String) {
        mPlayHandler.removeCallbacksAndMessages(null)
        val message = mPlayHandler.obtainMessage()
        val bundle = Bundle()
        bundle.putLong("autoType", autoType)
        bundle.putString("triggerType", triggerType)
        message.what = 1
        message.data = bundle
        mPlayHandler.sendMessage(message)
    }

    /**
     * Reports a resume event and restarts the player found in the view tree, rather than going
     * through mPlayHandler.
     */
    override fun onNotFirstResume() {
        super.onNotFirstResume()
        playerEventReport(mPageSource, "videoPlayResume", 1)
        findPlayerAndPlay(window.decorView)
    }

    // Walks the view tree and resumes the player that sits at the left edge of the window
    private fun findPlayerAndPlay(view: View) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                findPlayerAndPlay(child)
            }
        }
        if (view is CommonPlayer) {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            Log.e("printAllViews", "view = ${view.isShown} , x = ${location[0]} , y = ${location[1]} ， isPlaying = ${view.isInPlayingState}")
            // An x of 0 in window coordinates picks the player whose page fills the left edge.
            // Players of other horizontal pages sit at other x values and are skipped.
            if (location[0] == 0) {
                view.resumePlay()
            }
        }
    }

    /**
     * In full screen the shared manager resumes directly. When the manager has no listener, a new
     * play is started with autoType 23; otherwise a resume message (what 2) replaces any queued
     * request.
     */
    private fun resumePlay() {
        val statusManager = GsyVideoStatusManager.instance()
        if (statusManager.isFullScreen()) {
            GSYVideoManager.onResume()
        } else if (GSYVideoManager.instance().listener() == null) {
            startPlay(23, "autoStart")
        } else {
            mPlayHandler.removeCallbacksAndMessages(null)
            val message = mPlayHandler.obtainMessage()
            message.what = 2
            mPlayHandler.sendMessage(message)
        }
    }

    override fun onBackPressed() {
        // The flag stops a second press from finishing and releasing again.
        if (!mIsBackPressed) {
            mIsBackPressed = true
            super.onBackPressed()
            GSYVideoManager.releaseAllVideos()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation is forwarded to the current page's player only while the activity is resumed.
        if (!isResume) return
        //如果旋转了就全屏
        val player = getVideoPager(mSelectListPosition)?.getCurrentPlayer()
        player?.onConfigurationChanged(this, newConfig, ExpandOrientationUtils.getInstance(), true, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        mUpdateCountDismissHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Built once and reused. Over 500ms the banner shrinks to scale 0 and fades to alpha 0.4, then
     * is hidden; a refresh cancels the animation and restores the banner.
     */
    fun getUpdateCountDismissAnimation(): AnimatorSet {
        if (mTextAnimSet != null) {
            return mTextAnimSet!!
        }
        val scaleXAnimation = ObjectAnimator.ofFloat(update_count_text, "scaleX", 1f, 0f)
        val scaleYAnimation = ObjectAnimator.ofFloat(update_count_text, "scaleY", 1f, 0f)
        val alphaAnimation = ObjectAnimator.ofFloat(update_count_text, "alpha", 1f, 0.4f)
        mTextAnimSet = AnimatorSet()
        mTextAnimSet?.apply {
            playTogether(scaleXAnimation, scaleYAnimation, alphaAnimation)
        }?.setDuration(500)
        mTextAnimSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                update_count_text.visibility = View.GONE
            }
        })
        return mTextAnimSet!!
    }

    /**
     * Requests recommendations for insertVideoId and keeps those not already in
     * insertVideoRecommends or currentVideos, until currentVideos holds 2. While it holds fewer,
     * it asks again, up to 5 repeats counted in mRecommendVideosOfInsertTryCount, so at most 6
     * requests. For example, a first reply giving 1 new video and a second giving 1 more ends
     * after two requests. The callback receives the 0–2 collected videos and is invoked only from
     * responseOnNext.
     */
    fun getRecommendVideosOfInsert(insertVideoRecommends: List<VideoBean>, insertVideoId: Int, currentVideos: MutableList<VideoBean>, callback: (videos: MutableList<VideoBean>, insertId: Int) -> Unit) {
        mRxManager.add(RequestService.getInstance().getRecommendVideos(insertVideoId, 2, "shanyinApp-videoDetail").subscribe(object : BaseResponseSubscriber<List<VideoBean>>() {
            override fun responseOnNext(t: List<VideoBean>) {
                Log.e("nieqi", "请求到的底部推荐 : ${Utils.getVideoIds(t)}")
                t.forEach {
                    val contain = insertVideoRecommends.indexOfFirst { recommend -> recommend.id == it.id } != -1 || currentVideos.any { current -> current.id == it.id }
                    if (!contain && currentVideos.size < 2) {
                        currentVideos.add(it)
                    }
                }
                // 最多尝试5次
                if (currentVideos.size != 2 && mRecommendVideosOfInsertTryCount < 5) {
                    mRecommendVideosOfInsertTryCount++
                    getRecommendVideosOfInsert(insertVideoRecommends, insertVideoId, currentVideos, callback)
                } else {
                    callback.invoke(currentVideos, insertVideoId)
                }
            }
        }))
    }

    /**
     * Retry counter for getRecommendVideosOfInsert, reset before each new insertion.
     */
    private var mRecommendVideosOfInsertTryCount = 0

    @Subscribe
    fun onVideoRecommendRequestFinishEvent(videoRecommendRequestFinishEvent: VideoRecommendRequestFinishEvent) {
        if (mInsertedVideoId == videoRecommendRequestFinishEvent.id) {
            mRecommendVideosOfInsertTryCount = 0
            getRecommendVideosOfInsert(videoRecommendRequestFinishEvent.recommendVideos, mInsertedVideoId, arrayListOf()) { insertedVideos, insertVideoId ->
                if (insertedVideos.isNotEmpty()) {
                    val lists = arrayListOf<MultiItemEntity>()
                    insertedVideos.forEachIndexed { index, videoBean ->
                        videoBean.belongPageSource = mPageSource
                        lists.add(VideoPageEntity(videoBean, mainListPosition = mSelectListPosition + index + 1, pageType = 1001, listVideos = mutableListOf(videoBean)))
                    }
                    mVideoPageAdapter.addData(mSelectListPosition + 1, lists)
                }
                Log.e("nieqi", "插入的视频ID：${insertVideoId} , 它的相关推荐为： ${Utils.getVideoIds(videoRecommendRequestFinishEvent.recommendVideos)}底部插入的推荐为：${Utils.getVideoIds(insertedVideos)}")
            }
            mInsertedVideoId = 0
        }
    }

    @Subscribe
    fun onVideoDeleted(videoDeletedEvent: VideoDeletedEvent) {
        finish()
    }

    override fun pageHasVideo(): Boolean {
        return mVideoPageAdapter.itemCount > 0
    }

    /**
     * Each launch helper puts the selected video into the Intent but hands the list over through
     * sInitVideoList, which only the next onCreate reads and clears.
     */
    companion object {

        fun launchVideoDetailFromUserVideos(context: Context?, videoList: ArrayList<VideoBean>, selectedVideoBean: VideoBean, pageNum: Int, sortType: Int, groupId: Int, userId: Int, isSelfUploadVideo: Boolean) {
            if (context != null) {
                val intent = Intent(context, VideoDetailActivity::class.java)
                intent.putExtra("selectedVideoBean", selectedVideoBean)
                sInitVideoList = videoList
                intent.putExtra("pageNum", pageNum)
                intent.putExtra("sortType", sortType)
                intent.putExtra("groupId", groupId)
                intent.putExtra("userId", userId)
                // isSelfUploadVideo picks upload mode, whose fetched pages are filtered by
                // availability.
                intent.putExtra("pageFrom", if (isSelfUploadVideo) DETAIL_PAGE_FROM_USER_UPLOAD else DETAIL_PAGE_FROM_USER_VIDEO)
                context.startActivity(intent)
            }
        }

        fun lauchVideoDetailFromFavoriteVideos(context: Context?, videoList: ArrayList<VideoBean>, selectedVideoBean: VideoBean, pageNum: Int, userId: Int, isShare: Boolean = true) {
            if (context != null) {
                val intent = Intent(context, VideoDetailActivity::class.java)
                intent.putExtra("selectedVideoBean", selectedVideoBean)
                sInitVideoList = videoList
                intent.putExtra("pageNum", pageNum)
                intent.putExtra("userId", userId)
                intent.putExtra("pageFrom", DETAIL_PAGE_FROM_FAOVRITE_VIDEO)
                intent.putExtra("isShare", isShare)
                context.startActivity(intent)
            }
        }

        /**
         * Passes only the user id. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an
         * activity.
         */
        fun launchVideoDetailFromFollow(context: Context?, userId: Int) {
            if (context != null) {
                val intent = Intent(context, VideoDetailActivity::class.java)
                intent.putExtra("userId", userId)
                intent.putExtra("pageFrom", DETAIL_PAGE_FROM_FOLLOW)
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }

        fun launchVideoDetailFromSearch(context: Context?, videoList: ArrayList<VideoBean>, selectedVideoBean: VideoBean, pageNum: Int, searchKeyword: String) {
            if (context != null) {
                val intent = Intent(context, VideoDetailActivity::class.java)
                intent.putExtra("selectedVideoBean", selectedVideoBean)
                sInitVideoList = videoList
                intent.putExtra("pageNum", pageNum)
                intent.putExtra("searchKeyword", searchKeyword)
                intent.putExtra("pageFrom", DETAIL_PAGE_FROM_SEARCH_RESULT)
                context.startActivity(intent)
            }
        }

        /**
         * pageFrom may be DETAIL_PAGE_FROM_CREATE_CASE_PARENT instead. Both modes use the same
         * request and differ only in the page source label.
         */
        fun launchVideoDetailFromCreateCase(context: Context, videoList: ArrayList<VideoBean>, selectedVideoBean: VideoBean, pageNum: Int, sortType: Int, projectId: String, pageFrom: Int = DETAIL_PAGE_FROM_CREATE_CASE) {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra("selectedVideoBean", selectedVideoBean)
            sInitVideoList = videoList
            intent.putExtra("pageNum", pageNum)
            intent.putExtra("projectId", projectId)
            intent.putExtra("sortType", sortType)
            intent.putExtra("pageFrom", pageFrom)
            context.startActivity(intent)
        }

        fun launchVideoDetailFromSearchRecommend(context: Context?, videoList: ArrayList<VideoBean>, selectedVideoBean: VideoBean) {
            if (context != null) {
                val intent = Intent(context, VideoDetailActivity::class.java)
                intent.putExtra("selectedVideoBean", selectedVideoBean)
                sInitVideoList = videoList
                intent.putExtra("pageFrom", DETAIL_PAGE_FROM_SEARCH_RECOMMEND)
                context.startActivity(intent)
            }
        }

        /**
         * Course videos get no paging request in getVideos, so the seeded list is what is shown.
         */
        fun launchVideoDetailFromCreateCourse(context: Context, videoList: MutableList<VideoBean>, videoBean: VideoBean) {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra("selectedVideoBean", videoBean)
            sInitVideoList = videoList
            intent.putExtra("pageFrom", DETAIL_PAGE_FROM_CREATE_COURSES)
            context.startActivity(intent)
        }

        /**
         * With a bean, the activity opens at once on that single video. With only an id, the
         * detail is fetched first on a new RxManager, and VideoDetailMessageSubscriber opens the
         * activity when it arrives.
         */
        fun launchVideoDetailFromMessageByVideoId(context: Context, videoId: Int = 0, videoBean: VideoBean? = null) {
            if (videoBean != null) {
                val intent = Intent(context, VideoDetailActivity::class.java)
                intent.putExtra("selectedVideoBean", videoBean)
                sInitVideoList = mutableListOf(videoBean)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                intent.putExtra("pageFrom", DETAIL_PAGE_FROM_MESSAGE)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } else {
                val rxManager = RxManager()
                rxManager.add(RequestService.getInstance().getVideoDetail(videoId).subscribe(VideoDetailMessageSubscriber(true, videoId, context)))
            }
        }
    }
}

// Videos handed over to the next opened VideoDetailActivity; cleared once it has read them
var sInitVideoList: MutableList<VideoBean> = mutableListOf()
