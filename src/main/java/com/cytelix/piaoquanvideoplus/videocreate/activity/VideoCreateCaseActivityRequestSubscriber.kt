/*
 * Applies one page of case videos to the activity's list adapter. A refresh replaces the list,
 * enables load more only when the page had items, stops the swipe spinner and reports visible
 * videos after 500 ms. A load-more appends and completes, or ends loading on an empty page. Errors
 * hand the refresh state back to the activity.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.loadMoreEndAuto
import com.cytelix.piaoquanvideoplus.view.PQStatusView

class VideoCreateCaseActivityRequestSubscriber(
    private val activity: VideoCreateCaseActivity,
    private val refresh: Boolean
) : BaseResponseSubscriber<List<VideoBean>>() {
    override fun responseOnNext(t: List<VideoBean>?) {
        // A null list is treated as empty, so a refresh with no data clears the list.
        val data = t ?: ArrayList()
        activity.mPageInitRequested = true
        activity.findViewById<PQStatusView>(R.id.case_status_view).hide()
        if (refresh) {
            activity.mCaseVideoListAdapter.setNewInstance(data.toMutableList())
            activity.mCaseVideoListAdapter.loadMoreModule.isEnableLoadMore = data.isNotEmpty()
            // The page number advances on every refresh, even an empty one, but on load-more only
            // when data was added.
            activity.mPageNum++
            activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
                isRefreshing = false
            }
            activity.findViewById<RecyclerView>(R.id.case_recycler_view).apply {
                postDelayed({
                    activity.reportCurrentVideoView()
                }, 500)
            }
        } else {
            if (data.isNotEmpty()) {
                activity.mCaseVideoListAdapter.addData(data)
                activity.mCaseVideoListAdapter.loadMoreModule.loadMoreComplete()
                activity.mPageNum++
            } else {
                activity.mCaseVideoListAdapter.loadMoreEndAuto()
            }
        }
    }

    override fun requestComplete() {
        super.requestComplete()
    }

    override fun responseOnError(message: String) {
        super.responseOnError(message)
        activity.updateRefreshStatus(refresh)
    }
}
