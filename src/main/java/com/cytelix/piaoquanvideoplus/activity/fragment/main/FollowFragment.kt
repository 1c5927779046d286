/*
 * Runs a follow feed screen. When no user is logged in it shows a login prompt with two underlined
 * protocol links. When a user is logged in it shows a horizontal strip of followed users with
 * update counts above a vertically paged list of video pages. Loading starts in
 * getUpdateFollowers, whose subscriber receives the pullRefresh and refreshFollowVideos flags;
 * getFollowVideos pages the video list by timestamp, and both requests go into mRxManager so
 * refresh and logout can reset them together. Playback requests pass through mPlayHandler, which
 * waits until the vertical list has no pending adapter updates and then sends a play or resume
 * payload to the item at mSelectListPosition. EventBus events for login, logout, follow, subscribe
 * and recommendation changes patch the adapters in place; registration happens in onViewCreated
 * and removal in onDestroyView.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.CommonWebViewActivity
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.adapter.PlayPayload
import com.cytelix.piaoquanvideoplus.adapter.ResumePayload
import com.cytelix.piaoquanvideoplus.adapter.UpdateFollowerAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoPageAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.UpdateFollower
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.FollowUpdaterExtParams
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.common.LoginEvent
import com.cytelix.piaoquanvideoplus.common.LogoutEvent
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR_USER
import com.cytelix.piaoquanvideoplus.common.UserSubscribeEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendLoadEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendStartCountEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendTapedEvent
import com.cytelix.piaoquanvideoplus.common.buttonClickReport
import com.cytelix.piaoquanvideoplus.common.httpFetchReport
import com.cytelix.piaoquanvideoplus.common.playerEventReport
import com.cytelix.piaoquanvideoplus.player.CommonPlayer
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.videoproxy.videoProxyPreload
import com.cytelix.piaoquanvideoplus.view.BetterGesturesRecyclerView
import com.cytelix.piaoquanvideoplus.view.CustomHorizonLoadMoreView
import com.cytelix.piaoquanvideoplus.view.HorizonSelectedListener
import com.cytelix.piaoquanvideoplus.view.VideoListPager
import com.cytelix.piaoquanvideoplus.view.recycler.PagerLayoutManager
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Supplies BaseFragment with its layout id and its pageHasVideo answer, and uses the mRxManager it
 * inherits to hold every network subscription.
 */
class FollowFragment: BaseFragment() {

    // page has video list or not
    var mHasVideo: Boolean = false

    // 是否在加载更多
    var mIsLoadingMore: Boolean = false

    /**
     * Set back to false by refresh so that a new load sequence starts without an end marker.
     */
    var mLoadMoreEnd: Boolean = false

    /**
     * Counts failed watchdog checks in resumePlay. It is zeroed by each non-retry call, and
     * retries stop once it reaches MAX_RETRY_COUNT: with 3, the checks fail at 1 and 2 and retry,
     * then stop at 3, giving at most two retry calls.
     */
    private var mPlayWatchDogRetryCount = 0

    // 滚动时选中的列表
    var mSelectListPosition = 0

    /**
     * Cached dismiss animation built on first use by getUpdateCountDismissAnimation; refresh
     * cancels it and restores the text's scale and alpha.
     */
    private var mTextAnimSet: AnimatorSet? = null

    /**
     * Assigned only in the logged-in branch of pageViewInit, so that branch must have run before
     * any method that reads it.
     */
    lateinit var mUpdateFollowerAdapter: UpdateFollowerAdapter

    /**
     * Also assigned only in the logged-in branch of pageViewInit; the event handlers and play code
     * read it and so rely on that initialisation.
     */
    lateinit var mVideoPageAdapter: VideoPageAdapter

    /**
     * Passed as the count argument of getFollowList for both the first page and each load-more
     * page.
     */
    private val mVideoListPageSize = 10

    /**
     * Holds pending work for hiding the update count text; refresh clears all of its messages
     * before it reloads.
     */
    var mUpdateCountDismissHandler = Handler()

    /**
     * Posts the one-second playback checks from resumePlay; onPause removes them.
     */
    private val mPlayWatchDog: Handler = Handler()

    private val MAX_RETRY_COUNT = 3

    /**
     * Counts how often mPlayHandler has deferred a message while the list was busy. It starts at 1
     * and returns to 1 once a message is handled. Each deferral adds one and reposts only while
     * the count stays under 100, so from 1 there are at most 98 reposts at 10 ms. After the cap,
     * busy messages are dropped until a handled message resets it.
     */
    private var mHandlerRetryCount = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow
    }

    /**
     * EventBus registration comes before pageViewInit. It pairs with the unregister in
     * onDestroyView, so a recreated view registers again without a duplicate registration.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        pageViewInit()
    }

    /**
     * Pending play and resume messages are removed here because mPlayHandler calls requireView,
     * which throws once the fragment has no view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        mPlayHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Rebuilds the whole page from currentUser. It runs on view creation, on login and on logout.
     * The logged-in branch creates fresh adapters, wires the listeners and starts the first
     * follower load.
     */
    private fun pageViewInit() {
        val content = SpannableString(getString(R.string.app_user_protocol))
        // The underline runs from index 0 to the full string length, end exclusive, so the entire
        // protocol text is underlined.
        content.setSpan(UnderlineSpan(), 0, getString(R.string.app_user_protocol).length, 0)
        requireView().findViewById<TextView>(R.id.protocol_text).text = content

        requireView().findViewById<RelativeLayout>(R.id.login_button).setOnClickListener(FollowLoginClickListener)

        requireView().findViewById<TextView>(R.id.protocol_text).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                CommonWebViewActivity.launchActivity(context, "", PROTOCOL_ADDR)
            }
        })
        val content_user_profile = SpannableString(getString(R.string.user_protocol))
        content_user_profile.setSpan(UnderlineSpan(), 0, getString(R.string.user_protocol).length, 0)
        requireView().findViewById<TextView>(R.id.user_protocol_text).text = content_user_profile

        requireView().findViewById<TextView>(R.id.user_protocol_text).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                CommonWebViewActivity.launchActivity(context, "", PROTOCOL_ADDR_USER)
            }
        })

        // A null currentUser shows only the login prompt and hides the loading layout, the avatar
        // strip and the refresh container.
        if(currentUser == null){
            requireView().findViewById<View>(R.id.un_login_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.avatar_list).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).visibility = View.GONE
        }else{
            requireView().findViewById<View>(R.id.un_login_layout).visibility = View.GONE
            // The loading layout shows and the avatar strip stays hidden until follower data comes
            // back; setAvatarEmpty is one path that hides the loading layout again.
            requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.avatar_list).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).visibility = View.VISIBLE

            // Tapping the update icon goes through refreshFromTabReClick, so the spinner is shown
            // and a refresh already in progress is not repeated.
            requireView().findViewById<ImageView>(R.id.update_follow_icon).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    refreshFromTabReClick()
                }
            })

            mUpdateFollowerAdapter = UpdateFollowerAdapter(R.layout.layout_item_follow_avatar, ArrayList())
            // Load more continues the strip with pullRefresh false, so getUpdateFollowers uses the
            // last follower's lastTimestamp as the cursor.
            mUpdateFollowerAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {

                override fun onLoadMore() {
                    getUpdateFollowers(false)
                }

            })
            mUpdateFollowerAdapter.loadMoreModule.loadMoreView = CustomHorizonLoadMoreView()

            mUpdateFollowerAdapter.setOnItemClickListener(object : OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The cast assumes every item in this adapter is an UpdateFollower, which
                    // holds because mUpdateFollowerAdapter is built from UpdateFollower data.
                    val item = adapter.getItem(position) as UpdateFollower
                    VideoDetailActivity.launchVideoDetailFromFollow(activity, item.uid)
                    // The click report is sent before the badge is cleared, so it carries the
                    // update count as the user saw it.
                    buttonClickReport(
                        "shanyinApp-follow",
                        "seeFollowSingleOne",
                        item.updated,
                        FollowUpdaterExtParams(position, item.uid)
                    )
                    // The update count is zeroed only on the local item so its badge disappears;
                    // notifyDataSetChanged redraws the whole strip.
                    if(item.updated > 0){
                        item.updated = 0
                        adapter.notifyDataSetChanged()
                    }
                }

            })
            requireView().findViewById<RecyclerView>(R.id.avatar_list).adapter = mUpdateFollowerAdapter
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.avatar_list).layoutManager = layoutManager
            // One-shot flag per scroll gesture, reset when scrolling goes idle, so a single drag
            // sends at most one slow-fetch report.
            var avatarListSlowHasReported = false
            requireView().findViewById<RecyclerView>(R.id.avatar_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
               override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                   super.onScrolled(recyclerView, dx, dy)
                   // Any exception in this check is caught and ignored so that scrolling the strip
                   // is never interrupted.
                   try {
                       val lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                       // Reports only while scrolling right and when a fully visible position lies
                       // past the last data index, such as the load-more view. With 5 followers
                       // lastIndex is 4, and position 5 fully visible gives 5 > 4, so a report is
                       // sent. With an empty list both values are -1 and nothing is sent.
                       if (dx > 0 && lastCompletelyVisibleItemPosition > mUpdateFollowerAdapter.data.lastIndex && !avatarListSlowHasReported) {
                           Log.e("httpFetchReport", "lastCompletelyVisibleItemPosition = $lastCompletelyVisibleItemPosition , lastIndex = ${mUpdateFollowerAdapter.data.lastIndex}")
                           avatarListSlowHasReported = true
                           httpFetchReport(
                               "FetchSlow",
                               "https://speed.videohost.example/longvideoapi/user/idolsUpdated",
                               pageSource = "shanyinApp-follow")
                       }
                   }catch (e:Exception){

                   }
               }

               override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                   super.onScrollStateChanged(recyclerView, newState)
                   if(newState == RecyclerView.SCROLL_STATE_IDLE){
                       avatarListSlowHasReported = false
                   }
               }
           })

            // The video page adapter starts empty and is filled through the subscribers started by
            // getUpdateFollowers and getFollowVideos.
            mVideoPageAdapter = VideoPageAdapter(ArrayList())

            // Once a horizontal selection happens inside any video page, the update icon is
            // hidden.
            mVideoPageAdapter.setHorizonSelectedListener(object : HorizonSelectedListener{
                override fun onSelected() {
                    requireView().findViewById<ImageView>(R.id.update_follow_icon).visibility = View.GONE
                }
            })

            requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target).adapter = mVideoPageAdapter
            // The load-end footer is attached once to the vertical list and sits after all video
            // pages.
            val footerView = LayoutInflater.from(activity).inflate(R.layout.layout_video_list_load_end, null);
            mVideoPageAdapter.setFooterView(footerView)
            // The vertical pager layout manager's page changes are handled by FollowPagerListener,
            // which receives this fragment.
            val pager = PagerLayoutManager(activity, OrientationHelper.VERTICAL, false)

            // 视频列表翻页监听
            pager.setOnViewPagerListener(FollowPagerListener(this))
            requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target).layoutManager = pager
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
                override fun onRefresh() {
                    refresh()
                }
            })
            // The empty view's title and description are filled later by setAvatarEmpty or
            // setListEmpty, depending on which list is empty.
            mVideoPageAdapter.setEmptyView(R.layout.layout_follow_avatar_empty)
            // The first load uses pullRefresh true, so the follower cursor is 0, and it leaves
            // refreshFollowVideos at its default of true.
            getUpdateFollowers(true)
            // The threshold is half of 60 dp in pixels. At a density of 3 that is 180 px, giving a
            // 90 px trigger distance.
            val lastCardHeight = CommonUtil.dip2px(activity, 60f)
            var slowHasReported = false
            requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The check runs only when scrolling down while the selected page is the last
                    // data item.
                    if(dy > 0 && mSelectListPosition == mVideoPageAdapter.data.lastIndex) {
                        val computeVerticalScrollOffset = requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target).computeVerticalScrollOffset()
                        val computeVerticalScrollRange = requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target).computeVerticalScrollRange()
                        val computeVerticalScrollExtent = requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target).computeVerticalScrollExtent()
                        // This is the scroll distance still left below the viewport. With range
                        // 5000, extent 1800 and offset 3150 it is 50, which is under a 90 px
                        // threshold, so one slow-fetch report is sent.
                        val extent = computeVerticalScrollRange - computeVerticalScrollExtent - computeVerticalScrollOffset
                        if (!slowHasReported && extent < (lastCardHeight / 2)) {
                            slowHasReported = true
                            httpFetchReport(
                                "FetchSlow",
                                "https://speed.videohost.example/longvideoapi/user/followed/list",
                                pageSource = "shanyinApp-follow"
                            )
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        slowHasReported = false
                    }
                }
            })
        }

    }

    /**
     * The refresh is skipped while one is already showing. The spinner is set by hand, and refresh
     * is then called directly rather than through the onRefresh listener.
     */
    fun refreshFromTabReClick(){
        if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout) != null
            && !requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing){

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            refresh()
        }
    }

    /**
     * Reloads the followers from cursor 0 without reloading the videos, then shows the update icon
     * so the user can tap it for a full refresh.
     */
    fun showUpdateRefreshButton(){
        getUpdateFollowers(pullRefresh = true, refreshFollowVideos = false)
        requireView().findViewById<ImageView>(R.id.update_follow_icon).visibility = View.VISIBLE
    }

    /**
     * Tracked requests are reset first, so a new load does not run beside earlier ones. The
     * animation is cancelled before scale and alpha return to 1, so a running animator cannot
     * overwrite them.
     */
    private fun refresh(){
        mRxManager.reset()
        mLoadMoreEnd = false
        requireView().findViewById<ImageView>(R.id.update_follow_icon).visibility = View.GONE
        mUpdateCountDismissHandler.removeCallbacksAndMessages(null)

        requireView().findViewById<TextView>(R.id.update_count_text).visibility = View.GONE
        mTextAnimSet?.cancel()
        requireView().findViewById<TextView>(R.id.update_count_text).scaleX = 1f
        requireView().findViewById<TextView>(R.id.update_count_text).scaleY = 1f
        requireView().findViewById<TextView>(R.id.update_count_text).alpha = 1f
        getUpdateFollowers(true)
    }

    /**
     * Loads one page of followed videos, either fresh or continuing from the last video page.
     * FollowVideosSubscriber receives the loadMore flag and the updateCount.
     */
    internal fun getFollowVideos(loadMore:Boolean = false, pullRefresh:Boolean = false, updateCount: Int = 0) {

        // Overlapping load-more calls are ignored. In this class only onLogout clears
        // mIsLoadingMore.
        if(loadMore && mIsLoadingMore){
            return
        }
        if(loadMore){
            mIsLoadingMore = true
        }
        // The load-more cursor is the lastTimestamp of the last item with itemType 1, or 0 if it
        // is missing. last throws NoSuchElementException when no item matches, so load more needs
        // at least one such item.
        val timestamp:Long = if(loadMore){
            (mVideoPageAdapter.data.last { it.itemType == 1 } as? VideoPageEntity)?.topVideoBean?.lastTimestamp ?: 0L
        }else{
            0L;
        }
        mRxManager.add(RequestService.getInstance().getFollowList(timestamp, mVideoListPageSize)
            .subscribe(FollowVideosSubscriber(this, loadMore,updateCount)))
    }

    /**
     * Returns true only when the host is MainActivity and that activity reports this fragment as
     * the page being shown.
     */
    internal fun isCurrentPageShow():Boolean{
        if(activity is MainActivity && (activity as MainActivity).isCurrentPageShow(this)){
            return true;
        }
        return false;
    }

    /**
     * The follower cursor is the last follower's lastTimestamp when paging, and 0 for a pull
     * refresh or an empty strip.
     */
    private fun getUpdateFollowers(pullRefresh:Boolean = false, refreshFollowVideos: Boolean = true) {
        var lastTimestamp = 0L
        if(!pullRefresh && mUpdateFollowerAdapter.data.size > 0){
            lastTimestamp =  mUpdateFollowerAdapter.data.last().lastTimestamp.toLong()
        }

        mRxManager.add(RequestService.getInstance().getUpdateFollowers(lastTimestamp)
            .subscribe(UpdateFollowersSubscriber(this, pullRefresh, refreshFollowVideos)))
    }

    /**
     * Hides the strip and the loading layout and empties the video list so that the empty view
     * shows the no-followed-users texts.
     */
    internal fun setAvatarEmpty(){
        requireView().findViewById<RecyclerView>(R.id.avatar_list).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
        mVideoPageAdapter.setNewInstance(ArrayList())
        mVideoPageAdapter.emptyLayout?.findViewById<TextView>(R.id.follow_empty_title)?.text = "你还没有关注的人"
        mVideoPageAdapter.emptyLayout?.findViewById<TextView>(R.id.follow_empty_desc)?.text = "赶快去推荐关注一波吧~"
    }

    /**
     * Empties the video list and releases all players, because the pages that held them are gone,
     * then sets the all-watched empty texts.
     */
    internal fun setListEmpty(){
        mVideoPageAdapter.setNewInstance(ArrayList())
        GSYVideoManager.releaseAllVideos()
        mVideoPageAdapter.emptyLayout?.findViewById<TextView>(R.id.follow_empty_title)?.text = "更新内容你都看过了"
        mVideoPageAdapter.emptyLayout?.findViewById<TextView>(R.id.follow_empty_desc)?.text = "点击作者头像查看TA的所有内容~"
    }

    /**
     * Login rebuilds the page, and pageViewInit then takes the logged-in branch from currentUser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(loginEvent: LoginEvent) {
        pageViewInit()
    }

    /**
     * Playback, paging and selection state are cleared before the rebuild so that a later login
     * starts from position 0 with no stale requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(logoutEvent: LogoutEvent) {
        mHasVideo = false
        mRxManager.reset()
        mIsLoadingMore = false
        requireView().findViewById<ImageView>(R.id.update_follow_icon).visibility = View.GONE
        mSelectListPosition = 0
        pageViewInit()
    }

    /**
     * Returns the pager inside the item at the given adapter position. It returns null when no
     * view holder is bound there, when the holder is not a BaseViewHolder, or when any exception
     * is thrown.
     */
    private fun getVideoPager(position: Int): VideoListPager? {
        try {
            val viewHolder =
                requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target)
                    .findViewHolderForAdapterPosition(position)
            Log.e("devlog", "getViewPager = $viewHolder")
            if (viewHolder is BaseViewHolder) {
                return viewHolder.getView<VideoListPager>(R.id.video_list_pager_view)
            }
        }catch (e: Exception){

        }
        return null;
    }

    /**
     * Handles only page entities whose pageType is 1002. It finds the matching page by its top
     * video id, inserts the first recommended video right after that page's current position, and
     * preloads its video path. recommendVideos must not be empty.
     */
    @Subscribe
    fun onVideoRecommendLoadEvent(videoRecommendLoadEvent: VideoRecommendLoadEvent) {
        if (videoRecommendLoadEvent.currentPageEntity.pageType == 1002) {
            Debuger.printfError("devlog", "onVideoRecommendLoadEvent")
            val entity = mVideoPageAdapter.data.find { it ->
                it is VideoPageEntity && it.topVideoBean.id == videoRecommendLoadEvent.currentPageEntity.topVideoBean.id
            } as? VideoPageEntity
            entity?.let {
                val itemViewPager = getVideoPager(mVideoPageAdapter.data.indexOf(it))
                itemViewPager?.addRecommendVideo(
                    it.currentPosition + 1,
                    videoRecommendLoadEvent.recommendVideos[0] as VideoBean
                )

                videoProxyPreload((videoRecommendLoadEvent.recommendVideos[0] as VideoBean).videoPath)
            }
        }
    }

    /**
     * Fills the slot after the current position: if another video sits there it calls
     * tapedNewRecommendVideo, and if the slot is empty it calls tapedRecommendVideo. If the same
     * id is already there, nothing is inserted. In every case the pager then scrolls to the next
     * video. For example, current position 2 targets slot 3.
     */
    @Subscribe
    fun onVideoRecommendStartCountEvent(
        videoRecommendStartCountEvent: VideoRecommendStartCountEvent
    ) {
        if (videoRecommendStartCountEvent.currentPageEntity.pageType == 1002) {
            Debuger.printfError("devlog", "videoRecommendStartCountEvent: $videoRecommendStartCountEvent")
            val entity = mVideoPageAdapter.data.find { it ->
                it is VideoPageEntity && it.topVideoBean.id == videoRecommendStartCountEvent.currentPageEntity.topVideoBean.id
            } as? VideoPageEntity
            entity?.let {
                val itemViewPager = getVideoPager(mVideoPageAdapter.data.indexOf(it))
                val videoBean =
                    itemViewPager?.getItemByPosition(it.currentPosition + 1)
                // The let block ends in an if used as a statement, so it returns Unit. The elvis
                // branch therefore runs only when there is no item in the slot or no pager.
                videoBean?.let { recommendBean ->
                    if (recommendBean.id !=
                        videoRecommendStartCountEvent.videoBean.id
                    ) {
                        itemViewPager.tapedNewRecommendVideo(
                            it.currentPosition + 1,
                            videoRecommendStartCountEvent.videoBean
                        )
                    }
                } ?: itemViewPager?.tapedRecommendVideo(
                    it.currentPosition + 1,
                    videoRecommendStartCountEvent.videoBean
                )
                itemViewPager?.scroll2NextVideo(22L)
            }
        }
    }

    /**
     * Follows the same slot logic as onVideoRecommendStartCountEvent, with 25L passed to
     * scroll2NextVideo instead of 22L.
     */
    @Subscribe
    fun onVideoRecommendTapdEvent(videoRecommendTapedEvent: VideoRecommendTapedEvent) {
        if (videoRecommendTapedEvent.currentPageEntity.pageType == 1002) {
            Debuger.printfError("devlog", "videoRecommendTapedEvent: $videoRecommendTapedEvent")
            val entity = mVideoPageAdapter.data.find { it ->
                it is VideoPageEntity && it.topVideoBean.id == videoRecommendTapedEvent.currentPageEntity.topVideoBean.id
            } as? VideoPageEntity
            entity?.let {
                val itemViewPager = getVideoPager(mVideoPageAdapter.data.indexOf(it))
                val videoBean =
                    itemViewPager?.getItemByPosition(it.currentPosition + 1)
                videoBean?.let { recommendBean ->
                    if (recommendBean.id !=
                        videoRecommendTapedEvent.videoBean.id
                    ) {
                        itemViewPager.tapedNewRecommendVideo(
                            it.currentPosition + 1,
                            videoRecommendTapedEvent.videoBean
                        )
                    }
                } ?: itemViewPager?.tapedRecommendVideo(
                    it.currentPosition + 1,
                    videoRecommendTapedEvent.videoBean
                )
                itemViewPager?.scroll2NextVideo(25L)
            }
        }
    }

    /**
     * A message with what 1 carries a play request with autoType and triggerType, and what 2
     * carries a resume request. Both go only to the item at mSelectListPosition.
     */
    private val mPlayHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Log.e(
                "devlog",
                "vertical ${if (msg.what == 1) "play" else "resume"} handler execute...${mHandlerRetryCount}"
            )
            // A payload is sent only after pending adapter updates are applied, so the notify does
            // not land on a position that is about to shift.
            if (requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target) != null
                && !requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target).hasPendingAdapterUpdates()
            ) {
                mHandlerRetryCount = 1
                // When the page is not shown, the message is dropped after the retry count is
                // reset, and no retry is scheduled.
                if (!isCurrentPageShow()) {
                    return
                }
                if (msg.what == 1) {
                    val autoType = msg.data.getLong("autoType")
                    val triggerType = msg.data.getString("triggerType") ?: ""
                    mVideoPageAdapter.notifyItemChanged(
                        mSelectListPosition,
                        PlayPayload(autoType, triggerType)
                    )
                } else if (msg.what == 2) {
                    mVideoPageAdapter.notifyItemChanged(mSelectListPosition, ResumePayload())
                }
            } else {
                // 列表还有未完成的更新, 稍后重试
                ++mHandlerRetryCount
                // A new Message is built because the one being handled is recycled after
                // handleMessage returns; what and data are copied onto it.
                val msgNew: Message = obtainMessage()
                msgNew.what = msg.what
                msgNew.data = msg.data
                if (mHandlerRetryCount < 100) {
                    sendMessageDelayed(msgNew, 10)
                }
            }
        }
    }

    /**
     * Any queued play or resume message is removed first, so only the latest request is delivered.
     * Nothing is sent while the page is hidden.
     */
    internal fun startPlay(autoType: Long, triggerType: String?) {
        if (isCurrentPageShow()) {
            mPlayHandler.removeCallbacksAndMessages(null)
            val message = mPlayHandler.obtainMessage()
            val data = Bundle()
            data.putLong("autoType", autoType)
            data.putString("triggerType", triggerType)
            message.what = 1
            message.data = data
            mPlayHandler.sendMessage(message)
        }
    }

    /**
     * Works only when the page has video. Each call posts a check for one second later that looks
     * at the current player. If nothing is playing and the page is shown, it retries within
     * MAX_RETRY_COUNT. Otherwise, when the player is playing or the page is hidden, it reports
     * success.
     */
    fun resumePlay(retry: Boolean = false) {
        if(mHasVideo){
            if(!retry){
                mPlayWatchDogRetryCount = 0
            }
            playerEventReport("shanyinApp-follow", "videoPlayResume", 1)
            mPlayWatchDog.postDelayed(object : Runnable{
                override fun run() {
                    val findPlay = getCurrentPlayer()?.isInPlayingState == true
                    Log.e("resumePlay", "${this@FollowFragment} play watch dog find play : $findPlay")
                    if(!findPlay && isCurrentPageShow()){
                        Log.e("resumePlay", "${this@FollowFragment} start to resume play")
                        mPlayWatchDogRetryCount ++
                        if(mPlayWatchDogRetryCount < MAX_RETRY_COUNT){
                            resumePlay(true)
                        }
                    }else{
                        playerEventReport("shanyinApp-follow", "videoPlayResumeSuccess", 1)
                    }
                }

            }, 1000)
            // With no listener on GSYVideoManager, a fresh play is requested through startPlay.
            // Otherwise a resume message with what 2 replaces any queued play request.
            if(GSYVideoManager.instance().listener()==null){
                startPlay(23,"autoStart")
            }else {
                mPlayHandler.removeCallbacksAndMessages(null);
                val message = mPlayHandler.obtainMessage()
                message.what = 2
                mPlayHandler.sendMessage(message)
            }
        }

    }

    /**
     * Only the watchdog checks are removed here, so no resume retries run while paused.
     * mPlayHandler messages are cleared in onDestroyView instead.
     */
    override fun onPause() {
        super.onPause()
        Log.e("resumePlay", "onPause")
        mPlayWatchDog.removeCallbacksAndMessages(null)
    }

    /**
     * Returns null when the selected page's pager cannot be found, for example when its item is
     * not bound.
     */
    fun getCurrentPlayer(): CommonPlayer? {
        val currentPager = getVideoPager(mSelectListPosition)
        return currentPager?.getCurrentPlayer()
    }

    override fun pageHasVideo(): Boolean {
        return mHasVideo
    }

    /**
     * Builds the dismiss animation once and returns the cached set after that. It scales the count
     * text to 0 and fades it to 0.4 alpha over 500 ms, then sets the text to GONE when it ends.
     */
    internal fun getUpdateCountDismissAnimation() : AnimatorSet{
        mTextAnimSet?.let {
            return it
        }

        val a1: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.update_count_text), "scaleX", 1f, 0f)
        val a2: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.update_count_text), "scaleY", 1f, 0f)
        val a3: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.update_count_text), "alpha", 1f, 0.4f)

        mTextAnimSet = AnimatorSet()
        mTextAnimSet?.playTogether(
            a1,a2,a3
        )
        mTextAnimSet?.setDuration(500)
        mTextAnimSet?.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                if(requireView().findViewById<TextView>(R.id.update_count_text) != null){
                    requireView().findViewById<TextView>(R.id.update_count_text).visibility = View.GONE
                }
            }
        })
        return mTextAnimSet!!
    }

    /**
     * Updates the followed flag on every video whose author uid matches, and also sets
     * subscribeStatus to 0 on an unfollow. Each changed page is notified once with the follow
     * payload.
     */
    @Subscribe
    fun onFollowEvent(followedEvent: FollowedEvent) {
        mVideoPageAdapter.data.forEachIndexed { post, it ->
            if (it is VideoPageEntity) {
                var needRefresh = false
                it.listVideos.forEach { videoBean ->
                    if (videoBean.user?.uid == followedEvent.targetUid) {
                        videoBean.user?.followed = followedEvent.followed
                        if(!followedEvent.followed){
                            videoBean.user?.subscribeStatus = 0
                        }
                        needRefresh = true
                    }
                }
                if (needRefresh) {
                    mVideoPageAdapter.notifyItemChanged(post, "VIDEO_PAGER_PAYLOAD_FOLLOW")
                }
            }

        }
        // On an unfollow while the page has video, the first avatar with that uid is removed from
        // the strip; indexOfFirst returns -1 when there is none.
        if(!followedEvent.followed && pageHasVideo()){
            val position = mUpdateFollowerAdapter.data.indexOfFirst { it.uid == followedEvent.targetUid }
            if(position != -1){
                mUpdateFollowerAdapter.remove(position)
            }
        }
    }

    /**
     * Copies the new subscribeStatus onto every video by the matching author and notifies each
     * changed page once; the avatar strip is left as it is.
     */
    @Subscribe
    fun onUserSubscribeEvent(userSubscribeEvent: UserSubscribeEvent) {
        mVideoPageAdapter.data.forEachIndexed { index, it ->
            if (it is VideoPageEntity) {
                var needRefresh = false
                it.listVideos.forEach { videoBean ->
                    if (videoBean.user?.uid == userSubscribeEvent.targetUid) {
                        videoBean.user?.subscribeStatus = userSubscribeEvent.subscribeStatus
                        needRefresh = true
                    }
                }
                if (needRefresh) {
                    mVideoPageAdapter.notifyItemChanged(index, "VIDEO_PAGER_PAYLOAD_FOLLOW")
                }
            }
        }
    }
}
