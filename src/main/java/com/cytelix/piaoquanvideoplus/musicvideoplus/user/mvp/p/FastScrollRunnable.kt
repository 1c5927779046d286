/*
 * When run, smooth-scrolls the RecyclerView to a fixed position through its layout manager, and
 * does nothing if none is set.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.p

import androidx.recyclerview.widget.RecyclerView

internal class FastScrollRunnable(private val recyclerView: RecyclerView, private val position: Int) : Runnable {
    override fun run() {
        recyclerView.layoutManager?.smoothScrollToPosition(recyclerView, RecyclerView.State(), position)
    }
}
