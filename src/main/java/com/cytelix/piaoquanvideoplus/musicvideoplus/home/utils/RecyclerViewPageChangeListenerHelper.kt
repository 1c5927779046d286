package com.cytelix.piaoquanvideoplus.musicvideoplus.home.utils

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Scroll listener that turns the snap helper's snapped view into page changes: onPageSelected is
 * called once the list comes to rest on another position.
 */
class RecyclerViewPageChangeListenerHelper(
    private val snapHelper: SnapHelper,
    private val listener: OnPageChangeListener?
) : RecyclerView.OnScrollListener() {

    private var oldPosition = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        listener?.onScrolled(recyclerView, dx, dy)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        listener?.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager ?: return
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (position != RecyclerView.NO_POSITION && position != oldPosition) {
            oldPosition = position
            listener?.onPageSelected(position)
        }
    }

    interface OnPageChangeListener {
        fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)
        fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
        fun onPageSelected(position: Int)
    }
}
