/*
 * Gives staggered-grid cells offsets that add up to an equal gap between columns. With
 * includeEdge, the outer edges and the top also get the gap.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Even spacing between the cells of a staggered grid; includeEdge also pads the outer edges.
 */
class GridSpaceItemDecoration(private val space: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Other layout managers, or views without staggered layout params, get no offsets.
        val manager = parent.layoutManager as? StaggeredGridLayoutManager ?: return
        val spanCount = manager.spanCount
        val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        val column = params.spanIndex
        if (includeEdge) {
            // Worked example with space 30 and three spans: columns 0, 1 and 2 get left/right of
            // 30/10, 20/20 and 10/30. Each inner gap is therefore 10+20=30.
            outRect.left = space - column * space / spanCount
            outRect.right = (column + 1) * space / spanCount
            outRect.top = space
        } else {
            // Worked example with space 30 and three spans: left/right are 0/20, 10/10 and 20/0,
            // so outer edges get nothing and inner gaps are 30.
            outRect.left = column * space / spanCount
            outRect.right = space - (column + 1) * space / spanCount
        }
        outRect.bottom = space
    }
}
