/*
 * When run, smooth-scrolls the given RecyclerView to the stored position through its layout
 * manager; with no layout manager set, nothing happens.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.p

import androidx.recyclerview.widget.RecyclerView

internal class ViewScrollRunnable(private val recyclerView: RecyclerView,
                                  private val presenter: MineVideoDetailPresenter,
                                  private val position: Int) : Runnable {

    override fun run() {
        recyclerView.layoutManager?.smoothScrollToPosition(recyclerView, RecyclerView.State(), position)
    }
}
