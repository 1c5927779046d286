/*
 * Handles a loaded batch of recommended videos. It clears the loading and refresh indicators and
 * tags each bean with page source, extData and category. Each bean is wrapped in a VideoPageEntity
 * carrying its main list position. A plain refresh replaces the adapter data, while load-more, or
 * an insert made while refreshing, appends instead. A replace releases players if the page is
 * showing, shows a count banner that fades after 2500 ms, scrolls to the top, resets the selection
 * and autoplays. Afterwards it may request more, and a cache-sourced result advances mPageNum.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.util.Log
import com.chad.library.adapter.base.entity.MultiItemEntity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytelix.module.http.bean.ExtData
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.videoproxy.videoProxyPreload
import com.cytelix.piaoquanvideoplus.view.BetterGesturesRecyclerView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlin.math.min

class RecommendVideosCallback(
    private val fragment: RecommendFragment, private val loadMore: Boolean,
    private val pageFirstLoad: Boolean
) :
    Function3<List<VideoBean>?, ExtData?, Boolean, Unit> {
    /**
     * A null list only clears the indicators. An empty, non-null list still advances mPageNum when
     * fromCache is true.
     */
    override fun invoke(videos: List<VideoBean>?, extData: ExtData?, fromCache: Boolean) {
        fragment.mIsLoadingMore = false
        fragment.requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility =
            View.GONE
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            .isRefreshing = false
        videos?.run {
            if (isNotEmpty()) {
                val arrayList = mutableListOf<MultiItemEntity>()
                // Appended items continue numbering after the existing ones, so 8 existing items
                // give positions 8, 9, and so on. A refresh that replaces the list starts again at 0.
                val position =
                    if (loadMore || fragment.mInsertedWhenRefreshing) fragment.mVideoPageAdapter.data.size else 0
                this.forEachIndexed { index, it ->
                    if (index == 0 && pageFirstLoad && fragment.mVideoPageAdapter.data.size == 0) {
                        it.showScrollGuideIcon = true
                    }
                    it.belongPageSource = "shanyinApp-category"
                    it.extData = extData
                    it.pageCategoryId = fragment.mPageCategoryId
                    // Only the first two items of a non-append load are preloaded through the
                    // video proxy, and each of these must have a non-null videoPath.
                    if (!loadMore && index < 2) {
                        videoProxyPreload(it.videoPath!!)
                    }
                    arrayList.add(
                        VideoPageEntity(
                            it,
                            mainListPosition = position + index,
                            listVideos = mutableListOf(it)
                        )
                    )
                }

                Log.e(
                    "videoInject",
                    "id = " + fragment.mPageCategoryId + " mInsertedWhenRefreshing = " + fragment.mInsertedWhenRefreshing
                )
                // Inserted-while-refreshing data takes the append path. The flag is cleared there
                // so the next refresh replaces again.
                if (!loadMore && !fragment.mInsertedWhenRefreshing) {
                    val hasOldList = fragment.mVideoPageAdapter.data.size > 0
                    if (fragment.isCurrentPageShow()) {
                        GSYVideoManager.releaseAllVideos()
                    }
                    fragment.mVideoPageAdapter.setNewData(arrayList)
                    fragment.resetUpdateCountDismissAnimation()
                    fragment.requireView().findViewById<TextView>(R.id.recommend_count_text)
                        .visibility =
                        View.VISIBLE
                    fragment.requireView().findViewById<TextView>(R.id.recommend_count_text).text =
                        "已为您推荐${min(arrayList.size, 99)}条视频"
                    fragment.mUpdateCountDismissHandler.postDelayed({
                        fragment.getUpdateCountDismissAnimation().start()
                    }, 2500)
                    fragment.requireView().findViewById<BetterGesturesRecyclerView>(R.id.swipe_target)
                        .scrollToPosition(0)
                    fragment.mSelectListPosition = 0
                    val initByUserSlide = hasOldList
                    // Autoplay reason 24 means an existing list was replaced. Reason 21 means the
                    // adapter was empty before.
                    fragment.startPlay(if (initByUserSlide) 24L else 21L, "autoStart")
                } else {
                    fragment.mVideoPageAdapter.addData(arrayList)
                    fragment.mInsertedWhenRefreshing = false
                }

                // Keep a small buffer of upcoming items loaded
                if (fragment.mVideoPageAdapter.data.lastIndex - fragment.mSelectListPosition <= 2) {
                    // With 10 items (lastIndex 9) and selection 7, 9 - 7 = 2, so another page is
                    // requested.
                    fragment.getVideos(true)
                }
            }
            if (fromCache) {
                // The page number advances only for results flagged fromCache.
                fragment.mPageNum++
            }
        }
    }
}
