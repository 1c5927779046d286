/*
 * Drives the follow video pager of a FollowFragment, reading and writing its selected position,
 * adapter data and load-more flag. Selecting a new in-range page hides the update icon, releases
 * playback unless fullscreen, starts the new item and may request the next page.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View
import android.widget.ImageView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.h5.redpacket.doAfterGetActivityInfo
import com.cytelix.piaoquanvideoplus.h5.redpacket.showCurrentActivityFinish
import com.cytelix.piaoquanvideoplus.view.recycler.OnPagerListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.Debuger

class FollowPagerListener(private val fragment: FollowFragment) : OnPagerListener {
    /**
     * Release and init callbacks are left empty; only selection is handled.
     */
    override fun onPageRelease(isNext: Boolean, position: Int) {}

    override fun onInitComplete() {}

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        Debuger.printfError("pager", "page $position selected")
        // Reselecting the current page, or a position past the adapter's data, does nothing, so
        // playback is not restarted.
        if (position != fragment.mSelectListPosition && position < fragment.mVideoPageAdapter.data.size) {
            fragment.requireView().findViewById<ImageView>(R.id.update_follow_icon).visibility =
                View.GONE
            // Computed before mSelectListPosition is overwritten; moving from 3 to 4 gives true,
            // from 4 to 3 gives false.
            val isNext = position - fragment.mSelectListPosition > 0
            fragment.mSelectListPosition = position
            // In fullscreen the current video keeps playing and the activity info check is
            // skipped.
            if (!GSYVideoManager.isFullState(fragment.activity)) {
                doAfterGetActivityInfo(false) { activityInfo ->
                    fragment.context?.let { context -> showCurrentActivityFinish(context, activityInfo) }
                }
                GSYVideoManager.releaseAllVideos()
            }
            // Reads the item at the position assigned above, so that assignment must come first.
            val nextData =
                fragment.mVideoPageAdapter.getItem(fragment.mSelectListPosition)
            if (nextData is VideoPageEntity) {
                // Only video entities are played; the first argument differs between forward and
                // backward swipes.
                fragment.startPlay(
                    if (isNext) {
                        12L
                    } else {
                        11L
                    },
                    "userSlideSingle"
                )
            }
            // Load the next page when close to the end of the list
            if (isNext && !fragment.mLoadMoreEnd) {
                // With 10 items, selecting position 9 leaves 1 and fetches more; position 8 leaves
                // 2 and does not.
                if (fragment.mVideoPageAdapter.data.size - fragment.mSelectListPosition < 2) {
                    fragment.getFollowVideos(true)
                }
            }
        }
    }
}
