/*
 * Applies a fixed left offset to every item, the first one included, and leaves nothing after the
 * last item.
 */
package com.cytelix.piaoquanvideoplus.adapter.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * [margin] to the left of every item of a horizontal list.
 */
class LeftMarginDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The other sides keep the zero that RecyclerView sets before asking each decoration.
        outRect.left = margin
    }
}
