/*
 * Scrolls the presenter's pager to a target position. A target within two cards of the current
 * index is reached with one smooth scroll. A farther target first jumps next to itself and then
 * smooth-scrolls the last step.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.p

import androidx.recyclerview.widget.RecyclerView

import com.cytelix.core.utils.LogUtils

import kotlin.math.abs
import kotlin.math.max

internal class ScrollToPositionRunnable(
    private val persenter: MainPersenter,
    private val position: Int
) : Runnable {

    private class ScrollRetryRunnable (
        private val outer: ScrollToPositionRunnable
    ) : Runnable {
        override fun run() {
            var index = outer.position
            if (outer.position > outer.persenter.mCurrentCardPointPlayIndex) {
                index -= 1
            } else if (outer.position < outer.persenter.mCurrentCardPointPlayIndex) {
                index += 1
            }
            // For example, current 0 and target 10 jumps to 9. The jump index is never below 1, so
            // target 0 from current 5 jumps to 1.
            outer.persenter.mRecyclerViewPager?.layoutManager?.scrollToPosition(max(1, index))
            // Posted so the smooth scroll starts on a later pass of the view's message queue,
            // after the jump.
            outer.persenter.mRecyclerViewPager?.post { outer.persenter.mRecyclerViewPager?.layoutManager?.smoothScrollToPosition(outer.persenter.mRecyclerViewPager!!, RecyclerView.State(), outer.position) }

        }
    }

    override fun run() {
        LogUtils.d(persenter.TAG, "Selected smoothScrollToPosition=" + position + " cur=" + persenter.mCurrentCardPointPlayIndex)
        if (abs(position - persenter.mCurrentCardPointPlayIndex) <= 2) {
            persenter.mRecyclerViewPager?.layoutManager?.smoothScrollToPosition(persenter.mRecyclerViewPager!!, RecyclerView.State(), position)
        } else {
            persenter.mRecyclerViewPager?.post(ScrollRetryRunnable(this))
        }
    }
}
