/*
 * Scrolls a RecyclerView towards an adapter position. When the item is already laid out, its top
 * is brought to the list's top edge; otherwise the RecyclerView is left to find it.
 */
package com.cytelix.piaoquanvideoplus.util

import androidx.recyclerview.widget.RecyclerView

object RecyclerViewUtils {
    /**
     * Scrolls so that [position] comes into view: straight there if it is above the first visible
     * item or below the last, else by the distance to that child's top.
     */
    @JvmStatic
    fun smoothMoveToPosition(recyclerView: RecyclerView, position: Int) {
        // With no children laid out there are no bounds to compare, so the list jumps to the
        // position without animation.
        if (recyclerView.childCount == 0) {
            recyclerView.scrollToPosition(position)
            return
        }
        // Children are counted in layout order. For example, with first at 10 and position 13, the
        // target is child 3, assuming the visible children are contiguous.
        val first = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
        val last = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
        if (position < first || position > last) {
            recyclerView.smoothScrollToPosition(position)
        } else {
            val child = recyclerView.getChildAt(position - first)
            // Scrolls only vertically. A child whose top is negative, because it is partly hidden
            // above the edge, scrolls the list back.
            recyclerView.smoothScrollBy(0, child.top)
        }
    }
}
