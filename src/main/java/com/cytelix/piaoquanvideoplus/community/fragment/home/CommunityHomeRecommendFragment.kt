/*
 * Shows a two-column staggered grid of recommended videos and auto-plays inline players inside it.
 * On view creation it either consumes the shared launchCachedVideos once or requests page one
 * through getData, whose responses drive both the adapter and the skeleton view's Loading, Empty
 * and Fail states. After new data is set, mPlayDetectHandler polls until the first item's player
 * exists. A scroll listener then starts players when scrolling stops and releases the
 * "player_left" or "player_right" player once its item leaves that column's visible range.
 * EventBus registration happens in onViewCreated and ends in onDestroyView, and favorite events
 * patch matching items in place.
 */
package com.cytelix.piaoquanvideoplus.community.fragment.home

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.StaggeredGridBorderExpandDecoration
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.FavoriteEvent
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity
import com.cytelix.piaoquanvideoplus.community.adapter.CommunityRecommendGridVideoAdapter
import com.cytelix.piaoquanvideoplus.community.fragment.CommunityHomeFragment
import com.cytelix.piaoquanvideoplus.community.fragment.TabReClickListener
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonBuilder
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView
import com.cytelix.piaoquanvideoplus.database.dao.VideoCacheDao
import com.cytelix.piaoquanvideoplus.player.CommunityGridVideoPlayer
import com.cytelix.piaoquanvideoplus.player.manager.CustomManager
import com.cytelix.piaoquanvideoplus.util.addExposureListener
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.layoutmanager.StaggeredRecommendLayoutManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import kotlinx.android.synthetic.main.community_fragment_home_recommend.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import kotlin.math.max

class CommunityHomeRecommendFragment : BaseFragment(), OnItemClickListener,
        OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, TabReClickListener {

    /**
     * Next page to request: reset to 1 on refresh and incremented only after a successful
     * response, so a failed request retries the same page; an empty page still advances it.
     */
    private var mPageNum = 1

    private lateinit var mAdapter: CommunityRecommendGridVideoAdapter

    /**
     * The scroll listener, tryPlay and the handler all query this instance, so it must be the one
     * attached to the recycler view; the skeleton gets its own separate instance.
     */
    val mLayoutManager = StaggeredRecommendLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

    private var mSkeletonLoadingView: SkeletonLoadingView? = null


    companion object {
        /**
         * Filled outside this class; the first view created takes a copy and clears it, so a later
         * view recreation falls back to a network load.
         */
        val launchCachedVideos = mutableListOf<VideoBean>()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)

        mSkeletonLoadingView = SkeletonBuilder(context)
                .setSkeletonLayoutId(R.layout.layout_skeleton_video_grid)
                .setItemDecoration(StaggeredGridBorderExpandDecoration(CommonUtil.dip2px(activity, 4.5f)))
                .setLayoutManager(StaggeredRecommendLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
                .setEmptyIcon(R.mipmap.pic_video)
                .setErrorClickListener { getData(true) }
                .setEmptyText("\u6ca1\u6709\u89c6\u9891")
                .build()
        // Column width is the screen width minus 27dp, halved: on a 1080px screen at density 3,
        // (1080 - 81) / 2 = 499px with integer division.
        mAdapter = CommunityRecommendGridVideoAdapter(App.get().screenWidth.minus(CommonUtil.dip2px(context, 27f)).div(2), R.layout.layout_item_community_recommend, mutableListOf())
        mAdapter.setOnItemClickListener(this)
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        // Shown only while adapter data is empty, so its status changes in getData are visible
        // only in that case.
        mAdapter.setEmptyView(mSkeletonLoadingView!!)
        mAdapter.loadMoreModule.preLoadNumber = 5
        fragment_home_refresh_layout.setOnRefreshListener(this)
        fragment_home_recycler_view.layoutManager = mLayoutManager
        fragment_home_recycler_view.addItemDecoration(StaggeredGridBorderExpandDecoration(CommonUtil.dip2px(activity, 4.5f)))
        fragment_home_recycler_view.adapter = mAdapter
        if (!launchCachedVideos.isNullOrEmpty()) {
            // The copy keeps the adapter's list separate from the shared list that is cleared on
            // the next line.
            val newList = launchCachedVideos.map { it }
            launchCachedVideos.clear()
            mAdapter.setNewInstance(newList.toMutableList())
            autoPlayAfterSetData()
        } else {
            getData(true)
        }
        fragment_home_recycler_view.addExposureListener(mAdapter) { list -> list.forEach { videoActionReport(it, "videoView") } }

        fragment_home_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Each array holds one position per span; index 0 is paired with "player_left" and
            // index 1 with "player_right" in onScrolled.
            var firstVisiblePositions: IntArray = IntArray(2)
            var lastVisiblePositions: IntArray = IntArray(2)
            var firstCompletelyVisibleItemPositions: IntArray = IntArray(2)
            var playerTags = mutableListOf("player_left", "player_right")

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once scrolling stops, pending polls are cancelled so they cannot compete with
                // these calls; a span with no fully visible item yields a negative position, which
                // tryPlay rejects.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mPlayDetectHandler.removeCallbacksAndMessages(null)
                    mLayoutManager.findFirstCompletelyVisibleItemPositions(firstCompletelyVisibleItemPositions)
                    firstCompletelyVisibleItemPositions.forEach {
                        tryPlay(it)
                    }
                }
            }

            // Runs on every scroll step, so a player is released as soon as its item leaves its
            // column's visible range.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mLayoutManager.findFirstVisibleItemPositions(firstVisiblePositions)
                mLayoutManager.findLastVisibleItemPositions(lastVisiblePositions)
                for (i in 0 until 2) {
                    scrollPlayingCheck(playerTags[i], firstVisiblePositions[i], lastVisiblePositions[i])
                }
            }
        })
    }

    /**
     * A position of -1 means nothing is playing under this tag; for example, playing position 3
     * with visible range 6..12 gives 3 < 6, so the player is released.
     */
    private fun scrollPlayingCheck(playerTag: String, firstVisiblePosition: Int, lastVisiblePosition: Int) {
        val currentPlayingPosition = CommunityGridVideoPlayer.getCurrentPlayingPosition(playerTag)
        if (currentPlayingPosition == -1) {
            return
        }
        if (currentPlayingPosition < firstVisiblePosition || currentPlayingPosition > lastVisiblePosition) {
            CommunityGridVideoPlayer.releaseVideo(playerTag)
        }
    }

    // Retries every 100 ms until the first item's player is laid out, then also starts the second one
    private var mPlayDetectHandler = object : Handler() {
        // res is true only when the page is showing and item 0 has no player view yet; when the
        // page is hidden no retry is queued, but item 1 is still tried if the list has two or more
        // items.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            var res = false
            if (isPageShow()) {
                res = !tryPlay(0)
            }
            Log.e("autoPlay", "mPlayDetectHandler")
            if (res) {
                sendEmptyMessageDelayed(1, 100L)
            } else {
                if (mAdapter.data.size >= 2) {
                    tryPlay(1)
                }
            }
        }
    }

    /**
     * Returns true whenever the laid-out view contains a player, whether or not try2AutoPlay
     * actually starts playback; negative or not-yet-laid-out positions return false.
     */
    private fun tryPlay(position: Int): Boolean {
        if (position < 0) {
            return false
        }
        val player = mLayoutManager.findViewByPosition(position)?.findViewById<CommunityGridVideoPlayer>(R.id.community_gird_video_player)
        player?.let {
            Log.e("tryPlay", "position = $position , state = ${it.isInPlayingState}")
            it.try2AutoPlay()
            return true
        }
        return false
    }

    /**
     * Clearing queued messages first leaves at most one polling chain after repeated data loads.
     */
    private fun autoPlayAfterSetData() {
        mPlayDetectHandler.removeCallbacksAndMessages(null)
        if (mAdapter.data.isNullOrEmpty()) {
            return
        }
        mPlayDetectHandler.sendEmptyMessageDelayed(1, 100L)
    }


    /**
     * Registration happens before mAdapter is assigned in onViewCreated, so the isInitialized
     * check covers an event arriving in that window.
     */
    @Subscribe
    fun onFavoriteEvent(favoriteEvent: FavoriteEvent) {
        if (!this::mAdapter.isInitialized) {
            return
        }
        mAdapter?.data?.apply {
            for (i in indices) {
                val item = this[i]
                if (item.id == favoriteEvent.videoId) {
                    item.favorited = favoriteEvent.favorited
                    // Favoriting adds one; unfavoriting subtracts one but never goes below zero,
                    // so a count of 0 stays 0.
                    item.favoriteds = if (favoriteEvent.favorited) {
                        item.favoriteds + 1
                    } else {
                        max(item.favoriteds - 1, 0)
                    }
                    // The payload argument requests a partial rebind of that row rather than a
                    // plain full change.
                    mAdapter?.notifyItemChanged(i, 1)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Safe call because the synthetic view reference can already be null here.
        fragment_home_recycler_view?.layoutManager = null
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.community_fragment_home_recommend
    }

    override fun onRefresh() {
        getData(true)
    }

    override fun onLoadMore() {
        getData(false)
    }

    /**
     * A refresh resets to page 1, shows the skeleton loading state and releases both tagged
     * players before the request is sent; load-more keeps the current page number.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) {
            mPageNum = 1
            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Loading
            CustomManager.releaseAllVideos("player_left")
            CustomManager.releaseAllVideos("player_right")
        }
        mRxManager.add(CommunityService.instance.homeRecommendList(mPageNum)
                .subscribe(object : BaseResponseSubscriber<List<VideoBean>>(true) {
                    override fun responseOnNext(t: List<VideoBean>) {
                        t.forEach {
                            it.belongPageSource = "recommendPage"
                        }

                        // Every page, including empty ones and pages whose items are later dropped
                        // as duplicates, is written to the cache.
                        VideoCacheDao.insertVideoCache(t.toMutableList())
                        if (refresh) {
                            // 刷新
                            if (t.isEmpty()) {
                                // An empty refresh leaves any existing items in place, and the
                                // Empty state is only seen when the adapter has no data.
                                mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Empty
                            } else {
                                mAdapter.setNewInstance(t.toMutableList())
                                autoPlayAfterSetData()
                            }
                        } else {
                            // 加载更多
                            val filterDuplicateList = Utils.filterDuplicateVideo(mAdapter.data.toMutableList(),
                                    t.toMutableList())

                            // A page whose items are all duplicates is treated like the end of the
                            // list, and loadMoreEnd stops further load-more calls.
                            if (filterDuplicateList.isEmpty()) {
                                mAdapter.loadMoreModule.loadMoreEnd()
                            } else {
                                mAdapter.addData(filterDuplicateList)
                                mAdapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                        mPageNum++
                    }

                    override fun responseOnError(message: String?) {
                        super.responseOnError(message)
                        // A failed refresh shows the Fail state only when nothing is displayed;
                        // its click listener retries with getData(true). Existing items stay
                        // visible otherwise.
                        if (refresh && mAdapter.data.isNullOrEmpty()) {
                            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Fail
                        }
                        if (!refresh) {
                            mAdapter.loadMoreModule.loadMoreFail()
                        }
                    }

                    override fun requestComplete() {
                        super.requestComplete()
                        // Clears the pull-to-refresh spinner after every request, including those
                        // started by onTabReClick and load-more.
                        fragment_home_refresh_layout.isRefreshing = false
                    }
                }))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Opens the detail screen and reports a "videoClick" action only while the fragment is
        // attached to a context.
        val item = mAdapter.getItem(position)
        context?.let { context ->
            CommunityVideoDetailActivity.launchActivity(context, item)
            videoActionReport(item, "videoClick")
        }
    }

    /**
     * True only when the host is CommunityMainActivity, its current fragment is
     * CommunityHomeFragment, and that fragment's current child is of this class.
     */
    private fun isPageShow(): Boolean {
        return (activity as? CommunityMainActivity)?.currentFragment.let { fragment ->
            (fragment as? CommunityHomeFragment)?.getCurrentFragment() is CommunityHomeRecommendFragment
        }
    }

    override fun onTabReClick() {
        // Shows the spinner manually because the reload here does not come from a swipe gesture.
        fragment_home_refresh_layout.isRefreshing = true
        fragment_home_recycler_view.smoothScrollToPosition(0)
        getData(true)
    }


}
