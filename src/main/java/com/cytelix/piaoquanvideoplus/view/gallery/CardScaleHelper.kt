package com.cytelix.piaoquanvideoplus.view.gallery

import android.view.View
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/**
 * Card gallery on a RecyclerView: pages snap one card at a time ([pagerSnapHelper]) and a card
 * shrinks as it moves away from the middle, down to [minScale] one card width away.
 */
class CardScaleHelper {

    val pagerSnapHelper = PagerSnapHelper()

    var minScale = 0.9f

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        pagerSnapHelper.attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                scaleChildren(rv)
            }
        })
        recyclerView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> scaleChildren(v as RecyclerView) }
    }

    /**
     * Scale of a card whose centre is [distance] px from the list's centre.
     */
    fun scaleFor(distance: Float, cardSize: Float): Float {
        if (cardSize <= 0f) return 1f
        return 1f - (1f - minScale) * min(1f, abs(distance) / cardSize)
    }

    private fun scaleChildren(rv: RecyclerView) {
        val horizontal = rv.layoutManager?.canScrollHorizontally() ?: true
        val center = if (horizontal) rv.width / 2f else rv.height / 2f
        for (i in 0 until rv.childCount) {
            val child: View = rv.getChildAt(i)
            val childCenter = if (horizontal) (child.left + child.right) / 2f else (child.top + child.bottom) / 2f
            val scale = scaleFor(childCenter - center, if (horizontal) child.width.toFloat() else child.height.toFloat())
            child.scaleX = scale
            child.scaleY = scale
        }
    }
}
