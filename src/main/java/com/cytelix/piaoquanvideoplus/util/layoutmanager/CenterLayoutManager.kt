/*
 * Replaces the default smooth scroller with one whose target offset centres the item. It is used
 * whenever smoothScrollToPosition is called on a RecyclerView that has this manager.
 */
package com.cytelix.piaoquanvideoplus.util.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager whose smooth scroll brings the target item to the middle of the list.
 */
open class CenterLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        // A new scroller is made on every call. startSmoothScroll stops any smooth scroll that is
        // already running.
        val scroller = CenterSmoothScroller(recyclerView?.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    /**
     * For example, with a box from 0 to 1000 and a view from 800 to 1000, the result is 500 − 900
     * = −400, moving the view up by 400 px to the centre. snapPreference plays no part, and halves
     * round down.
     */
    class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        /**
         * Distance that puts the view's centre on the box's centre.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
            (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
    }
}
