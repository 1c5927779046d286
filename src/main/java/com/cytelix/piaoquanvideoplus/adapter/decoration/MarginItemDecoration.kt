/*
 * Gives every item a right offset and the first item also a left one, so both ends of the list
 * match the gaps between items.
 */
package com.cytelix.piaoquanvideoplus.adapter.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * [margin] between the items of a horizontal list and before the first one.
 */
class MarginItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Example with margin 10 and three items: 10 before the first, 10 between each pair and 10
        // after the last.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = margin
        }
        outRect.right = margin
    }
}
