/*
 * Sets per-item offsets from the item's column in a StaggeredGridLayoutManager. Header-type items
 * get none. All others get space at top and bottom, and space or twice space at each side
 * depending on their column.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spacing for a staggered grid: [space] on each side of an item, doubled on the outer borders so the
 * edges match the gap between two columns. Full-span items span the width inside the borders; items
 * of [headerViewType] (a sort or header row) get no spacing.
 */
class StaggeredGridBorderExpandDecoration(
    private val space: Int,
    private val headerViewType: Int = -1
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view can have no adapter position, e.g. while it is being removed; its offsets are
        // then left as given.
        if (position == RecyclerView.NO_POSITION) return
        if (parent.adapter?.getItemViewType(position) == headerViewType) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        // Outside a StaggeredGridLayoutManager this falls back to one column, span index 0 and not
        // full span, so both sides get space * 2.
        val spanCount = (parent.layoutManager as? StaggeredGridLayoutManager)?.spanCount ?: 1
        val spanIndex = params?.spanIndex ?: 0
        val fullSpan = params?.isFullSpan ?: false
        // Example with space = 8 and 2 columns: the left column gets 16 left and 8 right, and the
        // right column 8 left and 16 right. The middle gap is then 8 + 8 = 16, the same as each
        // edge. A full-span item gets 16 on both sides.
        outRect.left = if (fullSpan || spanIndex == 0) space * 2 else space
        outRect.right = if (fullSpan || spanIndex == spanCount - 1) space * 2 else space
        // Top plus bottom makes the vertical gap between two rows 2 * space.
        outRect.top = space
        outRect.bottom = space
    }
}
