/*
 * Moves the detail list to the item that should play. Index 0 is selected in place through the
 * presenter, while any other index becomes the adapter's play index and is jumped to without
 * animation.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.p

import androidx.recyclerview.widget.PagerSnapHelper

import com.cytelix.piaoquanvideoplus.musicvideoplus.home.utils.FastScrollLinearLayoutManager
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.adapter.MineVideoDetailAdapter

internal class ScrollToPlayerRunnable(private val linearLayoutManager: FastScrollLinearLayoutManager,
                                      private val pagerSnapHelper: PagerSnapHelper,
                                      private val presenter: MineVideoDetailPresenter,
                                      private val playerIndex: Int, data: List<*>) : Runnable {

    override fun run() {
        if (playerIndex == 0) {
            presenter.selectPlayer(playerIndex)
        } else {
            //滚动到指定位置
            presenter.mRootView?.getRecyclerView()?.let {
                if (presenter.mAdapter is MineVideoDetailAdapter) {
                    (presenter.mAdapter as MineVideoDetailAdapter).setPlayIndex(Math.max(1, playerIndex))
                }
                // Both calls clamp the index to at least 1, so -3 becomes 1.
                it.layoutManager?.scrollToPosition(Math.max(1, playerIndex))
            }
        }
    }
}
