/*
 * Handles follow-feed responses requested by VideoDetailActivity.getVideos and passes the videos
 * to handleVideoListData. On an initial fetch with a positive updatedCount, it shows the update
 * banner with the count capped at 99, so 150 shows as 99. It then schedules the activity's shared
 * dismissal animation after 2.5 seconds on mUpdateCountDismissHandler. requestComplete hides the
 * loading overlay, clears mIsLoadingMore so the next page can load, and stops the pull-to-refresh
 * spinner.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.SingleFollowData

import kotlin.math.min

class VideoListSubscriber(private val activity : VideoDetailActivity, private val initFetch : Boolean) : BaseResponseSubscriber<SingleFollowData>() {

    override fun responseOnNext(t: SingleFollowData?) {
        activity.handleVideoListData(t?.videoVOList, initFetch)
        if (initFetch){
            val updateCount = t?.updatedCount ?: 0
            if (updateCount > 0){
                val updateText = activity.findViewById<TextView>(R.id.update_count_text)
                updateText.visibility = View.VISIBLE
                updateText.text = if(updateCount > 0) "${min(updateCount, 99)}条更新" else "暂无更新"
                activity.mUpdateCountDismissHandler.postDelayed({
                    activity.getUpdateCountDismissAnimation().start()
                }, 2500L)
            }
        }
    }

    override fun requestComplete() {
        val loadLayout = activity.findViewById<RelativeLayout>(R.id.loading_layout)
        loadLayout.visibility = View.GONE
        activity.mIsLoadingMore = false
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.detail_refresh_layout)
        layout.isRefreshing = false
    }

}
