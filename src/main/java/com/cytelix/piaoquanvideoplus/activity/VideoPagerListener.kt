/*
 * Keeps VideoDetailActivity in step with the page the PagerLayoutManager settles on;
 * onInitComplete and onPageRelease do nothing. On a new position it records it and releases all
 * players unless in full screen, also running doAfterGetActivityInfo with
 * showCurrentActivityFinish there. It starts playback with autoType 12 for a forward swipe and 11
 * for a backward one. On forward swipes it preloads when fewer than 3 pages remain: with 10 pages,
 * landing on 8 gives 10 - 8 = 2, so getVideos runs unless mLoadMoreEnd is set.
 */
package com.cytelix.piaoquanvideoplus.activity

import com.cytelix.piaoquanvideoplus.h5.redpacket.doAfterGetActivityInfo
import com.cytelix.piaoquanvideoplus.h5.redpacket.showCurrentActivityFinish
import com.cytelix.piaoquanvideoplus.view.recycler.OnPagerListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.Debuger

class VideoPagerListener(private val activity : VideoDetailActivity) : OnPagerListener {

    override fun onInitComplete() {
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {

    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {

        Debuger.printfError("tester", "page $position selected")
        // Reselecting the current position is ignored, so playback is not restarted.
        if (position == activity.mSelectListPosition) return
        val isNext = position - activity.mSelectListPosition > 0
        activity.mSelectListPosition = position
        if (!GSYVideoManager.isFullState(activity)){
            doAfterGetActivityInfo(false) {
                showCurrentActivityFinish(activity, it)
            }
            GSYVideoManager.releaseAllVideos()
        }

        // Only view type 1 pages start playback.
        if (activity.mVideoPageAdapter.getItemViewType(position) == 1) {
            val video = activity.mVideoPageAdapter.getItem(activity.mSelectListPosition)
            if(video != null) {
                activity.startPlay(if (isNext) 12L else 11L, "userSlideSingle")
            }
        }

        if(isNext){
            //预加载
            if ((!activity.mLoadMoreEnd) && (activity.mVideoPageAdapter.data.size - activity.mSelectListPosition < 3)) {
                activity.getVideos()
            }
        }

    }
}
