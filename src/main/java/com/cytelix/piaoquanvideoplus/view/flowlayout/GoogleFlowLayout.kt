package com.cytelix.piaoquanvideoplus.view.flowlayout

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that lays its items out in rows, left to right, starting a new row when an item no
 * longer fits (tags, topics). All items are laid out; the view grows to hold them.
 */
class GoogleFlowLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context!!, attrs, defStyleAttr) {

    init {
        layoutManager = FlowLayoutManager()
    }

    class FlowLayoutManager : RecyclerView.LayoutManager() {

        override fun generateDefaultLayoutParams() =
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

        override fun isAutoMeasureEnabled() = true

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            detachAndScrapAttachedViews(recycler)
            val maxRight = width - paddingRight
            var left = paddingLeft
            var top = paddingTop
            var rowHeight = 0
            for (i in 0 until state.itemCount) {
                val view = recycler.getViewForPosition(i)
                addView(view)
                measureChildWithMargins(view, 0, 0)
                val lp = view.layoutParams as RecyclerView.LayoutParams
                val w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
                val h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
                if (left + w > maxRight && left > paddingLeft) {
                    left = paddingLeft
                    top += rowHeight
                    rowHeight = 0
                }
                layoutDecoratedWithMargins(view, left, top, left + w, top + h)
                left += w
                rowHeight = maxOf(rowHeight, h)
            }
        }
    }
}
