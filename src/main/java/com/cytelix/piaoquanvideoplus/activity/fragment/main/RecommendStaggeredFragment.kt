/*
 * Shows a two-column staggered feed of recommended videos for one category, with pull-to-refresh,
 * load-more and a search entry. Pages come from getData, which uses a cached batch of ids for the
 * category when one exists and otherwise requests a category page from the server.
 * getRecommendVideos then replaces the list, appends to it, or appends after an inserted top
 * video. Autoplay goes through playTopVideo and a handler that waits for pending adapter updates.
 * Scroll idleness, the touched flag and detectVideoVisible decide when the top video is played as
 * if tapped.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.google.gson.Gson
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.bean.ExtData
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.search.SearchActivity
import com.cytelix.piaoquanvideoplus.adapter.RecommendStaggeredAdapter
import com.cytelix.piaoquanvideoplus.adapter.StaggeredGridBorderExpandDecoration
import com.cytelix.piaoquanvideoplus.adapter.StaggeredTopVideo
import com.cytelix.piaoquanvideoplus.adapter.tabbar.StaggeredActionListener
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.searchButtonClickReport
import com.cytelix.piaoquanvideoplus.database.dao.VideoCacheDao
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.layoutmanager.StaggeredRecommendLayoutManager
import com.cytelix.piaoquanvideoplus.util.loadMoreEndAuto
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import kotlinx.android.synthetic.main.fragment_recommend_staggered.*

const val SCROLL_DIRECTION_UP = 1
const val SCROLL_DIRECTION_DOWN = 2

class RecommendStaggeredFragment : BaseFragment(), OnLoadMoreListener {

    /**
     * Shared with StaggeredScrollListener, which reads its items and view types; it exists only
     * after onViewCreated.
     */
    internal lateinit var mStaggeredAdapter: RecommendStaggeredAdapter
    private var mStaggeredActionListener: StaggeredActionListener? = null
    private var mVideoWaitPlay = false
    /**
     * The page requested next. It is reset to 1 on refresh and advanced after each successful
     * first page, so the first load-more asks for page 2.
     */
    private var mPageNum = 1
    /**
     * Used both as the cached batch size and as the server page size.
     */
    private val mPageSize = 8
    /**
     * Category sent with every request and used as the cache key. setCategoryId replaces it, and a
     * negative value stops getData.
     */
    private var mPageCategoryId = 55
    /**
     * Set on the first touch of the list and cleared whenever new data is set, so autoplay
     * detection and browse counting only run after the user has touched the list.
     */
    internal var mHasTouchedList = false
    /**
     * Videos seen at least 60% by StaggeredScrollListener since the last idle scroll state; that
     * listener drains it on idle.
     */
    internal var mToBeReportBrowseIds: MutableList<VideoBean> = ArrayList()
    /**
     * Counts handler retries; it starts at 1 and is reset whenever playback is scheduled or
     * succeeds.
     */
    private var mHandlerRetryCount = 1
    /**
     * Sends the start-play payload to item 0 only once the list has no pending adapter updates, so
     * the change is not dispatched while an update is still being applied.
     */
    private val mPlayDetectHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (staggered_recycler_view != null
                && !staggered_recycler_view.hasPendingAdapterUpdates()
            ) {
                mHandlerRetryCount = 1
                if (!mStaggeredAdapter.data.isEmpty()) {
                    mStaggeredAdapter.notifyItemChanged(
                        0,
                        "payload_top_video_start_play"
                    )
                }
            } else if (staggered_recycler_view != null && ++mHandlerRetryCount < 100) {
                // retry until the list has applied its pending updates
                val newMsg = obtainMessage()
                newMsg.what = msg.what
                newMsg.data = msg.data
                sendMessageDelayed(newMsg, 10L)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_recommend_staggered

    override fun onDestroyView() {
        // Cancels pending play checks so no retry touches the list after its view is destroyed.
        mPlayDetectHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty; items arrive through setPageData, insertVideo or
        // getRecommendVideos.
        mStaggeredAdapter = RecommendStaggeredAdapter(
            activity as Context,
            R.layout.layout_recommend_video_staggered,
            ArrayList<MultiItemEntity>()
        )

        // Two spans; the idle-scroll logic below reads both entries of the per-span position
        // arrays.
        val manager = StaggeredRecommendLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        staggered_recycler_view.layoutManager = manager
        staggered_recycler_view.addItemDecoration(
            StaggeredGridBorderExpandDecoration(
                CommonUtil.dip2px(
                    activity as Context,
                    4.5f
                )
            )
        )
        staggered_recycler_view.adapter = mStaggeredAdapter
        mStaggeredAdapter.loadMoreModule.loadMoreView = CustomLoadMoreView()
        mStaggeredAdapter.loadMoreModule.setOnLoadMoreListener(this)
        // Load more stays off until a first page with at least one video arrives in
        // getRecommendVideos.
        mStaggeredAdapter.loadMoreModule.isEnableLoadMore = false
        mStaggeredAdapter.setOnItemClickListener { _, _, position ->
            val item = mStaggeredAdapter.getItem(position)
            // View type 100 is the StaggeredTopVideo wrapper added by insertVideo; every other
            // clicked item is treated as a VideoBean.
            val videoBean = if (mStaggeredAdapter.getItemViewType(position) == 100) {
                (item as StaggeredTopVideo).topVideo
            } else {
                item as VideoBean
            }
            videoTaped(position, videoBean)
        }
        swipe_refresh_layout.setOnRefreshListener {
            mRxManager.reset()
            getRecommendVideos()
        }
        // Returns false so the touch still reaches the list's own scrolling; it only records that
        // the user has interacted.
        staggered_recycler_view.setOnTouchListener { _, _ ->
            mHasTouchedList = true
            false
        }
        staggered_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Nothing happens while another page of MainActivity is showing.
                if (!isCurrentPageShow()) {
                    return
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When the larger last visible position equals data.size, the position just
                    // past the last video is on screen and detection is skipped. With 8 videos and
                    // last positions [7, 8], the max is 8, so it returns.
                    if (manager.spanCount == 2) {
                        val lastPosition: IntArray =
                            manager.findLastVisibleItemPositions(IntArray(manager.spanCount))
                        if (Math.max(lastPosition[0], lastPosition[1]) == mStaggeredAdapter.data.size) {
                            // reached the end of the list
                            return
                        }
                    }
                    val visibleItemCount = recyclerView.childCount
                    if (visibleItemCount == 0) {
                        return
                    }
                    var visibleItems: IntArray? = null
                    if (manager.spanCount == 2) {
                        visibleItems = IntArray(2)
                        manager.findFirstVisibleItemPositions(visibleItems)
                    }
                    // Takes the first column's first visible position; the fallback covers other
                    // span counts.
                    val firstVisibleItemPosition = if (visibleItems != null) {
                        visibleItems[0]
                    } else {
                        Utils.findFirstVisibleItemPosition(manager)
                    }

                    // A boolean that is true only after a touch, when some column starts at
                    // position 0 and the list has data.
                    val scrollDistance =
                        (mHasTouchedList && ((manager.findFirstVisibleItemPositions(null).minOrNull() == 0))
                                && mStaggeredAdapter.data.size > 0
                                && firstVisibleItemPosition >= 0)

                    if (scrollDistance) {
                        // Measures the child at index 0 minus the first visible position. When it
                        // is at least 55% inside the list, the preferred video is played as if
                        // tapped.
                        detectVideoVisible(0.55f, 0, firstVisibleItemPosition) {
                            videoFakeTaped()
                        }
                    }

                } else {
                    // Any drag or fling stops every player.
                    GSYVideoManager.releaseAllVideos()
                }
            }

        })
        // A second listener that collects seen videos for browse reporting.
        staggered_recycler_view.addOnScrollListener(StaggeredScrollListener(this, manager))
        // The listener is notified here only if it was set before the view was created.
        mStaggeredActionListener?.onStaggeredViewCreated()
        search_layout.setOnClickListener {
            context?.let {
                CommonUtil.scanForActivity(it)?.also { activity ->
                    SearchActivity.launchActivity(activity)
                }
                searchButtonClickReport("shanyinApp-categoryDouble")
            }
        }
    }




    /**
     * Finds the child for an adapter position by subtracting firstVisibleItem, which assumes
     * children are in adapter order from that position; it returns when there is no such child.
     * The ratio is the child's bottom edge minus the list's top edge, over the child's height. For
     * example, a child with top 300 and height 400 in a list with top 200 gives (700 − 200) / 400
     * = 1.25, which passes any threshold up to 1.
     */
    internal fun detectVideoVisible(
        videoVisiblePercent: Float,
        position: Int,
        firstVisibleItem: Int = 0, callback: () -> Unit
    ) {
        val v = staggered_recycler_view.layoutManager?.getChildAt(position - firstVisibleItem) ?: return
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val visibleTop = location[1]
        val realBottom = location[1] + v.height
        val location2 = IntArray(2)
        staggered_recycler_view.getLocationOnScreen(location2)
        val realTop = location2[1]
        val visibleBottom = location2[1] + staggered_recycler_view.height
        if ((realBottom - realTop) * 1.0f / (v.height) >= videoVisiblePercent) {
            callback()
        }
    }

    /**
     * True only when hosted by MainActivity and that activity reports this fragment as the current
     * page.
     */
    fun isCurrentPageShow(): Boolean {
        if ((activity is MainActivity)) {
            (activity as MainActivity).apply {
                if (isCurrentPageShow(this@RecommendStaggeredFragment)) {
                    return true
                }
            }
        }
        return false
    }

    fun resumePlay() {
    }

    /**
     * Plays the staggered item (type 2018) whose id matches the adapter's played id, otherwise the
     * first staggered item; type-100 top wrappers are not considered.
     */
    fun videoFakeTaped() {
        val topVideo =
            mStaggeredAdapter.data.firstOrNull { (it.itemType == 2018) && (it as VideoBean).id == mStaggeredAdapter.getPlayedVideoId() }
        if (topVideo == null) {
            val firstVideo = mStaggeredAdapter.data.firstOrNull { it.itemType == 2018 }
            videoTaped(mStaggeredAdapter.data.indexOf(firstVideo), firstVideo as VideoBean)
        } else {
            videoTaped(mStaggeredAdapter.data.indexOf(topVideo), topVideo as VideoBean)
        }
    }
    /**
     * Collects every video in list order, unwrapping top wrappers and skipping other types. It
     * then hands the tapped video, its position and the full list to the action listener.
     */
    private fun videoTaped(position: Int, videoBean: VideoBean) {
        val list = arrayListOf<VideoBean>()
        mVideoWaitPlay = false
        mStaggeredAdapter.data.forEach { item->
            if (item.itemType == 100) {
                list.add((item as StaggeredTopVideo).topVideo)
            } else if (item.itemType == 2018) {
                list.add(item as VideoBean)
            }
        }
        mStaggeredActionListener?.onVideoTaped(videoBean, position, list)
    }

    /**
     * Replaces the list with the given page and scrolls to the video whose id is pageData.second;
     * an empty page leaves everything as it was.
     */
    fun setPageData(pageData: Pair<List<VideoBean>, Int>, showPlayedMask: Boolean = false) {
        if (pageData.first.isEmpty()) {
            return
        }
        loading_layout.visibility = View.GONE
        val data = arrayListOf<MultiItemEntity>()
        pageData.first.forEach {
            // Clearing the flag lets StaggeredScrollListener count these videos as seen again.
            it.hasStaggeredView = false
            data.add(it)
        }
        if (showPlayedMask) {
            mStaggeredAdapter.setPlayedVideoId(pageData.second)
        }
        mStaggeredAdapter.setNewData(data)
        val staggeredLayoutManager = staggered_recycler_view.layoutManager as StaggeredGridLayoutManager
        val indexPlayItem = pageData.first.indexOfFirst{
            (it.id == pageData.second)
        }
        // A matching video at index 0 is played at once and shown at the top; any other index is
        // scrolled to half the list height below the top.
        if (indexPlayItem == 0) {
            playTopVideo()
            staggeredLayoutManager.scrollToPositionWithOffset(indexPlayItem, 0)
        } else {
            staggeredLayoutManager.scrollToPositionWithOffset(indexPlayItem, staggered_recycler_view.height/2)
        }
        // Plays the top video if the first child is at least half inside the list. Because
        // playTopVideo cancels earlier messages, only one play check stays queued.
        detectVideoVisible(0.5f, 0, Utils.findFirstVisibleItemPosition(staggeredLayoutManager )) {
            playTopVideo()

        }
        mHasTouchedList = false
    }


    /**
     * Appends the video as a top wrapper and starts its play check, then appends the related
     * videos requested for its id. The callback runs from requestComplete after the base handling.
     */
    fun insertVideo(videoBean: VideoBean, callback: () -> Unit) {
        loading_layout.visibility = View.GONE
        mStaggeredAdapter.addData(StaggeredTopVideo(videoBean))
        videoBean.belongPageSource = "shanyinApp-categoryDouble"
        playTopVideo()
        mRxManager.add(
            RequestService.getInstance()!!.getRecommendVideos(
                videoBean.id, 2, "shanyinApp-categoryDouble"
            )
                .subscribe(object : BaseResponseSubscriber<List<VideoBean>>() {
                    override fun responseOnNext(t: List<VideoBean>) {
                        mStaggeredAdapter.addData(t)
                    }

                    override fun requestComplete() {
                        super.requestComplete()
                        callback()
                    }
                })
        )
    }

    /**
     * afterVideoInserted makes the first page append after an inserted top video instead of
     * replacing the list.
     */
    fun pageLoadData(afterVideoInserted: Boolean = false) {
        Log.e("nieqi","recommendStaggeredFragment pageLoadData afterVideoInserted = $afterVideoInserted ")
        getRecommendVideos(afterVideoInserted = afterVideoInserted)
    }

    fun setStaggeredActionListener(staggeredActionListener: StaggeredActionListener) {
        mStaggeredActionListener = staggeredActionListener
    }

    fun setCategoryId(categoryId: Int) {
        mPageCategoryId = categoryId
    }

    /**
     * Only the latest request survives because earlier messages are removed first; the handler
     * does not read the message code.
     */
    private fun playTopVideo(delayMillis: Long = 0L) {
        mPlayDetectHandler.removeCallbacksAndMessages(null)
        mHandlerRetryCount = 1
        mPlayDetectHandler.sendEmptyMessageDelayed(1, delayMillis)
    }

    /**
     * Passes the list, the server's ExtData and a flag that is true for the cached path and false
     * for the category path. The one-argument responseOnNext overrides are empty, so results
     * arrive only through the two-argument form.
     */
    private fun getData(
        successCallback: (MutableList<VideoBean>?, ExtData?, Boolean) -> Unit,
        failureCallback: (String?) -> Unit
    ) {
        // With a negative category id, only a toast appears; neither callback runs.
        if (mPageCategoryId < 0) {
            ToastUtil.showToast("未知分类ID，请联系管理员")
            return
        }
        // A non-empty cached batch of up to mPageSize entries takes priority over a network page.
        val batchCachedVideos = VideoCacheDao.getBatchCachedVideos(mPageCategoryId, mPageSize)
        if (batchCachedVideos.isNotEmpty()) {
            val cachedVideoIdsStr = Utils.getVideoIdsFromCache(batchCachedVideos)
            mRxManager.add(
                RequestService.getInstance()!!.getVideosById(cachedVideoIdsStr)
                    .subscribe(object : BaseResponseSubscriber<List<VideoBean>>() {
                        override fun responseOnNext(
                            list: List<VideoBean>?,
                            extData: ExtData?
                        ) {
                            super.responseOnNext(list, extData)
                            val t = list?.toMutableList()
                            successCallback(t, extData, true)
                        }

                        override fun responseOnNext(t: List<VideoBean>?) {
                        }

                        override fun responseOnError(error: String?) {
                            super.responseOnError(error)
                            failureCallback(error)
                        }
                    })

            )
        } else {
            // Requests page mPageNum of mPageSize items; the personalization preference defaults
            // to 1 when unset.
            mRxManager.add(
                RequestService.getInstance()!!.getCategoryVideoList(
                    Gson().toJson(CategoryJsonBean(mPageCategoryId)),
                    mPageNum,
                    mPageSize,
                    2,
                    "shanyinApp-categoryDouble",
                    App.get().h5MsgVid,
                    App.get().cutBoard,
                    App.get().cutBoardInfo,
                    PrefUtils.getInt(context, "PERSONALIZED_RECOMMEND", 1)

                )
                    .subscribe(object : BaseResponseSubscriber<List<VideoBean>>() {
                        override fun responseOnNext(
                            list: List<VideoBean>?,
                            extData: ExtData?
                        ) {
                            super.responseOnNext(list, extData)
                            val t = list?.toMutableList()
                            // filterDuplicateVideos removes entries in place and returns the same
                            // list, so t below is also deduplicated; only the remaining videos are
                            // cached.
                            filterDuplicateVideos(t)?.also {
                                VideoCacheDao.insertVideoCache(it, mPageCategoryId)
                            }
                            successCallback(t, extData, false)
                        }

                        override fun responseOnNext(t: List<VideoBean>?) {
                        }

                        override fun responseOnError(error: String?) {
                            super.responseOnError(error)
                            failureCallback(error)
                        }
                    })
            )
        }
    }

    /**
     * Removes, in place, each response video whose id matches a type-2018 VideoBean already in the
     * adapter. For example, response ids [5, 6, 7] against a list holding 6 leave [5, 7]. Null
     * passes through unchanged.
     */
    private fun filterDuplicateVideos(t: MutableList<VideoBean>?): MutableList<VideoBean>? {
        Log.e("filterDuplicateVideos","请求回来视频数：${t?.size}")
        t?.also {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val nonDuplicateVideoBean = iterator.next()
                if (mStaggeredAdapter.data.any { videoBean -> videoBean.itemType == 2018 && videoBean is VideoBean && videoBean.id == nonDuplicateVideoBean.id }) {
                    iterator.remove()
                    Log.e("filterDuplicateVideos","发现接口请求的视频，和当前列表中的重复了，移除该视频")
                }
            }
        }
        Log.e("filterDuplicateVideos","过滤重复后的视频数：${t?.size}")
        return t
    }

    private fun getRecommendVideos(loadmore: Boolean = false, afterVideoInserted:Boolean = false) {
        Log.e("nieqi", "recommendStaggeredFragment getRecommendVideos loadmore = $loadmore afterVideoInserted = $afterVideoInserted mPageNum = $mPageNum loadmoreEnable = " + mStaggeredAdapter.loadMoreModule.isEnableLoadMore + " isLoading = " + mStaggeredAdapter.loadMoreModule.isLoading)
        // A refresh starts at page 1; load more keeps the current page number.
        if (!loadmore) {
            mPageNum = 1
        }
        getData({ videoBeans, extData, useForStatistics ->
            loading_layout.visibility = View.GONE
            swipe_refresh_layout.isRefreshing = false
            // Each video is tagged with the response's ExtData and the current category.
            videoBeans?.forEach {
                it.extData = extData
                it.pageCategoryId = mPageCategoryId
            }
            // On load more, an empty result ends paging, and the page number advances only for
            // results from the cached path.
            if (loadmore) {
                if (Utils.listNotEmpty(videoBeans)) {
                    mStaggeredAdapter.addData(videoBeans!!)
                    mStaggeredAdapter.loadMoreModule.loadMoreComplete()
                    if (useForStatistics) {
                        mPageNum++
                    }
                } else {
                    mStaggeredAdapter.loadMoreEndAuto()
                }
            } else {
                // A normal first page replaces the list. When this page is visible, it also stops
                // all players and schedules the top video.
                if (!afterVideoInserted) {
                    val newData = arrayListOf<MultiItemEntity>()
                    videoBeans!!.forEach {
                        newData.add(it)
                    }
                    mStaggeredAdapter.setNewData(newData)
                    if (isCurrentPageShow()) {
                        GSYVideoManager.releaseAllVideos()
                        playTopVideo()
                    }
                } else {
                    mStaggeredAdapter.addData(videoBeans!!)
                }
                mHasTouchedList = false
                // After a first page, mPageNum becomes 2, and load more is enabled only if that
                // page had videos.
                mStaggeredAdapter.loadMoreModule.isEnableLoadMore = videoBeans.isNotEmpty()
                mPageNum++
            }
        }) {
            // On failure, the refresh spinner stops and the message is shown if there is one.
            swipe_refresh_layout.isRefreshing = false
            it?.let { err->
                ToastUtil.showToast(err)
            }
        }
    }

    override fun onLoadMore() {
        // Invoked by the load-more module registered in onViewCreated.
        getRecommendVideos(true)
    }

    fun refreshFromTabReClick() {
        // Ignored while a refresh is already running; otherwise it shows the spinner, jumps to the
        // top and reloads page 1.
        if (!swipe_refresh_layout.isRefreshing) {
            swipe_refresh_layout.isRefreshing = true
            mRxManager.reset()
            staggered_recycler_view.scrollToPosition(0)
            getRecommendVideos()
        }
    }
}
