/*
 * Tracks which case videos have been seen while the list scrolls and reports them once scrolling
 * stops. onScrolled queues each visible VideoBean of view type 2018 that passes the activity's 30
 * percent visibility check, and marks it so it is queued only once. onScrollStateChanged drains
 * the shared queue when idle, tags each item with the page source and reports it.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoViewReport
import com.cytelix.piaoquanvideoplus.util.Utils

class VideoCreateCaseActivityScrollListener(
    private val activity: VideoCreateCaseActivity,
) : RecyclerView.OnScrollListener() {
    var firstVisibleItem: Int = 0
    var lastVisibleItem: Int = 0
    var firstCompleteVisibleItemPosition: Int = 0
    var lastCompleteVisibleItemPosition: Int = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // Copies the queue before clearing it so the report loop works on a snapshot.
                val tempList = ArrayList<MultiItemEntity>()
                tempList.addAll(activity.mToBeReportBrowseIds)
                activity.mToBeReportBrowseIds.clear()
                @Suppress("UNCHECKED_CAST")
                for (videoInfoNew in tempList as List<VideoBean>) {
                    videoInfoNew.belongPageSource = activity.mPageSource
                    videoViewReport(videoInfoNew)
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        firstVisibleItem = Utils.findFirstVisibleItemPosition(activity.mLayoutManager)
        lastVisibleItem = Utils.findLastVisibleItemPosition(activity.mLayoutManager)
        firstCompleteVisibleItemPosition =
            Utils.findFirstCompletelyVisibleItemPosition(activity.mLayoutManager)
        lastCompleteVisibleItemPosition =
            Utils.findLastCompletelyVisibleItemPosition(activity.mLayoutManager)
        // Positions below zero mean nothing is laid out; a last position of 0 also returns early,
        // so a list showing only its first item queues nothing.
        if (firstVisibleItem < 0 || lastVisibleItem <= 0) {
            return
        }
        for (i in firstVisibleItem..lastVisibleItem) {
            // Positions beyond the data list are skipped.
            if (i >= activity.mCaseVideoListAdapter.data.size) {
                continue
            }
            val entity = activity.mCaseVideoListAdapter.getItem(i)
            val viewType = activity.mCaseVideoListAdapter.getItemViewType(i)
            if (viewType == 2018 && entity is VideoBean) {
                if (entity.hasStaggeredView) {
                    continue
                }
                activity.detectVideoVisible(0.30F, i, firstVisibleItem) {
                    activity.mToBeReportBrowseIds.add(entity)
                    entity.hasStaggeredView = true
                }
            }
        }
    }
}
