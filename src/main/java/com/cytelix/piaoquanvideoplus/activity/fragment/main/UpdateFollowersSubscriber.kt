/*
 * Handles the list of followers with updates for a FollowFragment, in either pull-refresh or
 * load-more mode. A refresh with data replaces the avatar adapter and, when asked, requests the
 * update summary and then loads the follow videos with its new-video count. A refresh with no data
 * releases playback, hides the avatar list and shows the empty state. Load more appends only
 * followers whose uid is not already in the adapter and then completes or ends the adapter's
 * load-more module.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.FollowUpdateSummary
import com.cytelix.piaoquanvideoplus.bean.UpdateFollower
import com.cytelix.piaoquanvideoplus.util.Utils
import com.shuyu.gsyvideoplayer.GSYVideoManager

class UpdateFollowersSubscriber(
    private val fragment: FollowFragment,
    private val pullRefresh: Boolean,
    private val refreshFollowVideos: Boolean
) : BaseResponseSubscriber<List<UpdateFollower>>() {

    override fun responseOnNext(t: List<UpdateFollower>?) {
        // The constructor flags fix the mode for the whole request; this subscriber never switches
        // between them.
        if (pullRefresh) {
            if (Utils.listNotEmpty(t)) {
                fragment.requireView().findViewById<RecyclerView>(R.id.avatar_list).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<RecyclerView>(R.id.avatar_list)
                    .scrollToPosition(0)

                // Replaces the adapter contents with a mutable copy of the response.
                fragment.mUpdateFollowerAdapter.setNewInstance(t?.toMutableList())

                // The video fetch waits for the summary request; if the summary arrives as null
                // the update count passed is 0.
                if (refreshFollowVideos) {
                    fragment.mRxManager.add(
                        RequestService.getInstance()
                            .getFollowUpdateInfo()
                            .subscribe(object :
                                BaseResponseSubscriber<FollowUpdateSummary>() {
                                override fun responseOnNext(t: FollowUpdateSummary?) {
                                    // The inner t is the summary, not the follower list, and
                                    // pullRefresh is the outer flag, always true here.
                                    fragment.getFollowVideos(
                                        pullRefresh = pullRefresh,
                                        updateCount = t?.countIdolsUploadNewVideo ?: 0
                                    )
                                }
                            })
                    )

                }
            } else {
                // An empty refresh never loads follow videos, even when refreshFollowVideos is
                // set.
                run {
                    if (fragment.isCurrentPageShow()) {
                        GSYVideoManager.releaseAllVideos()
                    }
                    fragment.mHasVideo = false
                    fragment.requireView()
                        .findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                        .isRefreshing = false
                    fragment.requireView().findViewById<RecyclerView>(R.id.avatar_list).visibility =
                        View.GONE
                    fragment.setAvatarEmpty()
                    fragment.requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility =
                        View.GONE
                }
            }
        } else {
            // Copies the response so entries can be removed without touching the received list.
            val list = ArrayList<UpdateFollower>()
            t?.let {
                if (it.isNotEmpty()) {
                    list.addAll(it)
                }
            }
            // Drop followers that are already shown in the adapter
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val temp = iterator.next()
                // Matches on uid only; duplicates within the same response are kept, and each
                // check scans the whole adapter.
                val find = fragment.mUpdateFollowerAdapter.data.indexOfFirst { it.uid == temp.uid }
                if (find != -1) {
                    iterator.remove()
                }
            }
            // If every returned follower was already shown, the result counts as empty and load
            // more is ended.
            if (Utils.listNotEmpty(list)) {
                fragment.mUpdateFollowerAdapter.addData(list)
                fragment.mUpdateFollowerAdapter.loadMoreModule.loadMoreComplete()
            } else {
                fragment.mUpdateFollowerAdapter.loadMoreModule.loadMoreEnd(true)
            }
        }
    }

    override fun responseOnError(message: String?) {
        super.responseOnError(message)
        // Stops the refresh spinner in both modes.
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            .isRefreshing = false
        // On a refresh error the avatar area is set empty and the overlay hidden; on load-more
        // only the spinner stops.
        if (pullRefresh) {
            fragment.setAvatarEmpty()
            fragment.requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility =
                View.GONE
        }
    }
}
