/*
 * Drives the recommend fragment's pager, keeping all of its state in fragment fields. On a new
 * page it hides the scroll guide once, after the first move away from item 0. Outside fullscreen
 * it runs the activity-finish check and releases players. It starts playback for type 1 items,
 * posts the red packet toggle and requests more videos when few items remain ahead.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.util.Log
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.common.RedPacketVisibleToggleEvent
import com.cytelix.piaoquanvideoplus.common.ScrollGuideHideEvent
import com.cytelix.piaoquanvideoplus.h5.redpacket.doAfterGetActivityInfo
import com.cytelix.piaoquanvideoplus.h5.redpacket.showCurrentActivityFinish
import com.cytelix.piaoquanvideoplus.view.recycler.OnPagerListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.greenrobot.eventbus.EventBus

class RecommendPagerListener(private val fragment: RecommendFragment) : OnPagerListener {
    override fun onInitComplete() {

    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        Log.e(
            "nieqi",
            "page mSelectListPosition = " + fragment.mSelectListPosition + " , position " + position + " selected"
        )
        // Reselecting the current page only checks prefetch. With 10 items, selection 6 and a
        // pre-request size of 3, 10 - 7 = 3 ≤ 3, so getVideos(true) runs.
        if (position == fragment.mSelectListPosition) {
            if (fragment.mVideoPageAdapter.data.size - (fragment.mSelectListPosition + 1) <= Constants.DEFAULT_PRE_REQUEST_SIZE) {
                fragment.getVideos(true)
            }
            return
        }
        if (!fragment.hasHideScrollGuide && fragment.mSelectListPosition == 0 && position > 0) {
            EventBus.getDefault().post(ScrollGuideHideEvent())
            fragment.hasHideScrollGuide = true
        }
        // Equal positions already returned above, so this is true only for forward moves. A
        // backward move picks play reason 11 instead of 12 and skips the prefetch below.
        val byUserSlide = (position - fragment.mSelectListPosition) >= 0
        fragment.mSelectListPosition = position
        if (!GSYVideoManager.isFullState(fragment.activity)) {
            doAfterGetActivityInfo(false) {
                showCurrentActivityFinish(fragment.context ?: return@doAfterGetActivityInfo, it)
            }
            GSYVideoManager.releaseAllVideos()
        }
        // Guards getItem against a selection past the end of the adapter data.
        if (fragment.mSelectListPosition < fragment.mVideoPageAdapter.data.size) {
            val curItem = fragment.mVideoPageAdapter.getItem(fragment.mSelectListPosition) as MultiItemEntity
            // Only type 1 items start playback. The event below shows the red packet for type 2
            // and hides it for any other type.
            if (curItem.itemType == 1) {
                fragment.startPlay(if (byUserSlide) 12L else 11L, "userSlideSingle")
            }
            EventBus.getDefault().post(RedPacketVisibleToggleEvent(curItem.itemType == 2))
            if (byUserSlide && fragment.mVideoPageAdapter.data.size - (fragment.mSelectListPosition + 1) <= Constants.DEFAULT_PRE_REQUEST_SIZE) {
                fragment.getVideos(true)
            }
        }
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {

    }

}
