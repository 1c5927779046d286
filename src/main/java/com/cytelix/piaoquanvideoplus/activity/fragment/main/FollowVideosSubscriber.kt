/*
 * Handles the follow video list response for a FollowFragment, either replacing the list on a
 * fresh load or appending on load more. Each VideoBean becomes a single-video VideoPageEntity
 * whose mainListPosition continues the adapter's numbering. A fresh load may show an update count
 * that fades out later, releases any playback, resets the pager to item 0 and starts playing.
 * Whatever the outcome, requestComplete clears the fragment's loading flag, refresh spinner and
 * loading overlay.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videoproxy.videoProxyPreload
import com.cytelix.piaoquanvideoplus.view.BetterGesturesRecyclerView
import com.shuyu.gsyvideoplayer.GSYVideoManager

class FollowVideosSubscriber(
    private val fragment: FollowFragment,
    private val loadMore: Boolean,
    private val updateCount: Int
) : BaseResponseSubscriber<List<VideoBean>>() {

    /**
     * A null list counts as empty in the first two branches, while the third needs a non-null,
     * non-empty list.
     */
    override fun responseOnNext(t: List<VideoBean>?) {
        // An empty fresh load clears the page and marks it as having no video, leaving old adapter
        // data to setListEmpty.
        if (Utils.isListEmpty(t) && !loadMore) {
            run {
                if (fragment.isCurrentPageShow()) {
                    GSYVideoManager.releaseAllVideos()
                }
                fragment.setListEmpty()
                fragment.mHasVideo = false
            }
        }

        // An empty load-more response sets mLoadMoreEnd, which stops the pager listener from
        // asking for further pages.
        if (Utils.isListEmpty(t) && loadMore) {
            fragment.mLoadMoreEnd = true
        }

        if (t != null && t.isNotEmpty()) {
            fragment.mHasVideo = true
            val list = ArrayList<MultiItemEntity>()
            // Appending 3 items to an adapter holding 10 gives positions 10, 11 and 12; a fresh
            // load starts at 0.
            val baseIndex = if (loadMore) {
                fragment.mVideoPageAdapter.data.size
            } else 0
            for ((index, item) in t.withIndex()) {
                // Tags every item with the follow page source before it is wrapped.
                item.belongPageSource = "shanyinApp-follow"
                list.add(
                    VideoPageEntity(
                        topVideoBean = item,
                        mainListPosition = baseIndex + index,
                        pageType = 1002,
                        listVideos = mutableListOf(item)
                    )
                )
                // Preload the first two videos of a fresh list
                if (!loadMore && index < 2) {
                    // Only the first two items of a fresh load are preloaded; appended pages are
                    // not.
                    videoProxyPreload(item.videoPath!!)
                }
            }
            if (loadMore) {
                fragment.mVideoPageAdapter.addData(list)
            } else {
                // With a zero update count the label stays as it was and no dismiss animation is
                // scheduled.
                if (updateCount > 0) {
                    fragment.requireView().findViewById<TextView>(R.id.update_count_text).visibility =
                        View.VISIBLE
                    // The count is capped for display, so 150 updates show as 99.
                    fragment.requireView().findViewById<TextView>(R.id.update_count_text).text =
                        if (updateCount > 0) {
                            "${updateCount.coerceAtMost(99)}条更新"
                        } else {
                            "暂无更新"
                        }
                    (fragment.mUpdateCountDismissHandler).postDelayed({
                        // Runs 2500 ms after posting, using the fragment's handler and animation.
                        fragment.getUpdateCountDismissAnimation().start()
                    }, 2500)
                }
                val oldListSize = fragment.mVideoPageAdapter.data.size

                // Playback is released before the adapter data is swapped, so the old player is
                // stopped first.
                if (fragment.isCurrentPageShow()) {
                    GSYVideoManager.releaseAllVideos()
                }
                fragment.mVideoPageAdapter.setNewData(list)
                fragment.requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target)
                    .scrollToPosition(0)
                // Resetting to 0 matches the scroll above, so a later onPageSelected(0) is ignored
                // by the listener's same-position check.
                fragment.mSelectListPosition = 0
                fragment.startPlay(24L, "autoStart")
            }
        }
    }

    /**
     * Runs after success or error, so the loading flag and indicators always reset.
     */
    override fun requestComplete() {
        super.requestComplete()
        fragment.mIsLoadingMore = false
        fragment.requireView()
            .findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        fragment.requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
    }

    /**
     * Shows the error text as a toast only when a message is present.
     */
    override fun responseOnError(message: String?) {
        super.responseOnError(message)
        message?.let { ToastUtil.showToast(it) }
    }
}
