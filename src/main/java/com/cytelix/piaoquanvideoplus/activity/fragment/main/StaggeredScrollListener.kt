/*
 * Tracks which staggered videos the user actually sees while scrolling a
 * RecommendStaggeredFragment and reports them in batches. During scrolling, it marks each
 * staggered video that becomes at least 60% visible and adds it to the fragment's pending list.
 * When scrolling goes idle, it hands that list to videoViewBatchReport and empties it. The
 * fragment owns both the adapter and the pending list, and its touched flag gates collection.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoViewBatchReport
import com.cytelix.piaoquanvideoplus.player.GsyVideoStatusManager
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.layoutmanager.StaggeredRecommendLayoutManager

class StaggeredScrollListener(
    private val fragment: RecommendStaggeredFragment,
    private val layoutManager: StaggeredRecommendLayoutManager
) : RecyclerView.OnScrollListener() {
    /**
     * Recomputed on each scroll that passes the checks in onScrolled.
     */
    var firstVisibleItem: Int = 0
    var lastVisibleItem: Int = 0
    var firstCompleteVisibleItemPosition: Int = 0
    var lastCompleteVisibleItemPosition: Int = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Skipped while another page is shown, while a player is full screen, or before the user
        // has touched the list.
        if (fragment.isCurrentPageShow() && !GsyVideoStatusManager.instance().isFullScreen && fragment.mHasTouchedList) {
            firstVisibleItem = Utils.findFirstVisibleItemPosition(layoutManager)
            lastVisibleItem = Utils.findLastVisibleItemPosition(layoutManager)
            firstCompleteVisibleItemPosition = Utils.findFirstCompletelyVisibleItemPosition(layoutManager)
            lastCompleteVisibleItemPosition = Utils.findLastCompletelyVisibleItemPosition(layoutManager)

            Log.e("StaggeredDebug", "firstVisibleItem = $firstVisibleItem , lastVisibleItem = $lastVisibleItem")

            for (i in firstVisibleItem..lastVisibleItem) {
                // Positions past the data, such as a footer row, are ignored.
                if(i < fragment.mStaggeredAdapter.data.size){
                    val itemBean = fragment.mStaggeredAdapter.getItem(i) as? MultiItemEntity
                    // 2018 is the staggered video item view type
                    if (fragment.mStaggeredAdapter.getItemViewType(i) == 2018 && itemBean is VideoBean) {
                        val videoBean = itemBean as VideoBean
                        Log.e("StaggeredDebug", "position = $i , hasStaggeredView = ${videoBean.hasStaggeredView}")
                        Log.e("StaggeredDebug", "mToBeReportBrowseIds = ${fragment.mToBeReportBrowseIds.toString()}")
                        // hasStaggeredView keeps a video from being added twice until setPageData
                        // clears it.
                        if (!videoBean.hasStaggeredView) {
                            fragment.detectVideoVisible(0.6f, i, firstVisibleItem) {
                                fragment.mToBeReportBrowseIds.add(itemBean)
                                videoBean.hasStaggeredView = true
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The list is copied and cleared before reporting, so the report gets a snapshot and
            // later views start a fresh batch; an empty list is still passed on.
            val toBeReportBrowseIdBeans = ArrayList<VideoBean>()
            toBeReportBrowseIdBeans.addAll(fragment.mToBeReportBrowseIds)
            fragment.mToBeReportBrowseIds.clear()
            videoViewBatchReport("shanyinApp-categoryDouble", toBeReportBrowseIdBeans)
        }
    }
}
