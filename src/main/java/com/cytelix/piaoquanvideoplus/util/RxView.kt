/*
 * Each non-null view gets its own wrapper with its own last-click time, so clicks on one view
 * never block another. All views share the same listener.
 */
package com.cytelix.piaoquanvideoplus.util

import android.os.SystemClock
import android.view.View

/**
 * Sets one click listener on several views, dropping the clicks on a view that come within
 * windowDuration milliseconds of the last one it passed on.
 */
object RxView {
    fun setOnClickListeners(listener: View.OnClickListener, windowDuration: Long, vararg views: View?) {
        views.forEach { view ->
            var lastClick = 0L
            view?.setOnClickListener {
                val now = SystemClock.uptimeMillis()
                // uptimeMillis does not jump when the clock is changed. With a window of 500,
                // clicks at 1000 and 1300 pass only the first, and one at 1500 passes.
                if (lastClick == 0L || now - lastClick >= windowDuration) {
                    lastClick = now
                    listener.onClick(it)
                }
            }
        }
    }
}
