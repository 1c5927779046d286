package com.cytelix.piaoquanvideoplus.view

import com.cytelix.piaoquanvideoplus.adapter.PlayPayload
import com.cytelix.piaoquanvideoplus.view.recycler.OnPagerListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil

/**
 * Page events of a VideoListPager's horizontal list: a newly settled item becomes the page's current
 * video and starts playing (with the auto type of a scroll2NextVideo, or as a user slide).
 */
class PagerListener(private val pager: VideoListPager) : OnPagerListener {

    override fun onInitComplete() {
    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        if (position == pager.mPageEntity.currentPosition) {
            return
        }
        pager.mPageEntity.currentPosition = position
        pager.mHorizonSelectedListener?.onSelected()
        pager.hideSlideLayout()
        if (!GSYVideoManager.isFullState(CommonUtil.scanForActivity(pager.context))) {
            GSYVideoManager.releaseAllVideos()
        }
        val autoType = if (pager.mScroll2PlayAutoType > 0) pager.mScroll2PlayAutoType else 12L
        pager.mScroll2PlayAutoType = -1L
        pager.playCurrentFromPayload(PlayPayload(autoType, "userSlideSingle"))
        pager.setDebugInfo()
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {
    }
}
