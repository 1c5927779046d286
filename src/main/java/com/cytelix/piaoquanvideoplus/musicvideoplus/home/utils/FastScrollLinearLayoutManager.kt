package com.cytelix.piaoquanvideoplus.musicvideoplus.home.utils

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager whose smooth scroll runs faster than the default one, so a page change to a
 * near card ends quickly; the target snaps to the start of the list.
 */
class FastScrollLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView?.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                MILLISECONDS_PER_INCH / displayMetrics.densityDpi

            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START

            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    companion object {
        /** 默认 25f，值越小滑动越快 */
        private const val MILLISECONDS_PER_INCH = 10f
    }
}
