/*
 * Resizes its first child between minHeight and maxHeight, driven by vertical nested scrolling
 * from a descendant and by the expand and collapsed animations. onNestedPreScroll takes the scroll
 * itself while it resizes, so the list stays still. Nothing happens until setVideoParams enables
 * changes and setPageInited(true) is called. Starting a new nested scroll cancels any running
 * animation.
 */
package com.cytelix.piaoquanvideoplus.community.widget.detail

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.piaoquanvideoplus.App

class VideoDetailLayout : LinearLayout, NestedScrollingParent2 {

    /**
     * Height bounds in pixels for the first child. The constructors default them from the screen
     * width, so a width of 1080 gives 1620 and 864; setVideoParams replaces them.
     */
    private var maxHeight = 0
    private var minHeight = 0
    private var mChangeView: View? = null
    private var valueAnimator: ValueAnimator? = null
    /**
     * Holds the previous dy seen by onNestedPreScroll. Int.MAX_VALUE marks a fresh gesture, so its
     * first event is not skipped.
     */
    var lastDy = 0
    private var enableChange = false
    private var pageInited = false
    private var mScrollTarget: View? = null

    fun setVideoParams(maxHeight: Int, minHeight: Int, enableChange: Boolean) {
        this.maxHeight = maxHeight
        this.minHeight = minHeight
        this.enableChange = enableChange
    }

    fun setPageInited(inited: Boolean) {
        this.pageInited = inited
    }

    constructor(context: Context?) : super(context) {
        maxHeight = (App.get().screenWidth * 1.5f).toInt()
        minHeight = (App.get().screenWidth * 0.8f).toInt()
        lastDy = Int.MAX_VALUE
    }

    constructor(
        context: Context?,
        attributeSet: AttributeSet?
    ) : super(context, attributeSet) {
        maxHeight = (App.get().screenWidth * 1.5f).toInt()
        minHeight = (App.get().screenWidth * 0.8f).toInt()
        lastDy = Int.MAX_VALUE
    }

    constructor(
        context: Context?,
        attributeSet: AttributeSet?,
        defStyle: Int
    ) : super(context, attributeSet, defStyle) {
        maxHeight = (App.get().screenWidth * 1.5f).toInt()
        minHeight = (App.get().screenWidth * 0.8f).toInt()
        lastDy = Int.MAX_VALUE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The first child is the one resized; every height change writes its layoutParams.height
        // and then calls requestLayout.
        mChangeView = getChildAt(0)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Only vertical nested scrolls are accepted; horizontal ones reach the child untouched.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        // A new touch scroll takes over from any expand or collapse animation, and the dy history
        // starts over.
        valueAnimator?.cancel()
        lastDy = Int.MAX_VALUE
    }

    fun expand() {
        if (!enableChange) return
        if (!pageInited) return
        mChangeView?.let {
            if (null != valueAnimator) valueAnimator?.cancel()
            // Animates from the current height to maxHeight over 300 ms, writing each frame into
            // the child's layout params.
            valueAnimator = ValueAnimator.ofInt(it.height, maxHeight)
                .apply {
                    duration = 300
                    addUpdateListener { animation ->
                        val value = animation.animatedValue as Int
                        val params = it.layoutParams

                        params.height = value

                        it.requestLayout()
                    }
                    start()
                }
        }
    }

    fun collapsed(isAnimator: Boolean = true) {
        if (!enableChange) return
        if (!pageInited) return
        mChangeView?.let {
            if (null != valueAnimator) valueAnimator?.cancel()
            (mScrollTarget as? RecyclerView)?.stopScroll()
            if (isAnimator) {//平滑收起
                valueAnimator = ValueAnimator.ofInt(it.height, minHeight)
                    .apply {
                        duration = 300
                        addUpdateListener { animation ->
                            val value = animation.animatedValue as Int
                            val params = it.layoutParams

                            params.height = value

                            it.requestLayout()
                        }
                        start()
                    }
            } else {//快速收起
                val layoutParams = it.layoutParams
                layoutParams.height = minHeight
                it.requestLayout()
            }
        }
    }

    /**
     * 滚动中回调此方法
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (!enableChange) return
        if (!pageInited) return
        mScrollTarget = target
        mChangeView?.let {
            // An event whose dy is the exact negation of the previous one, such as 12 then -12, is
            // ignored and consumes nothing.
            if (lastDy == -dy) {
                return
            }

            lastDy = dy

            val height: Int = it.height

            if (dy > 0) {//向上滑动
                // With height 900, minHeight 864 and dy 20, the height becomes 880 and all 20 px
                // are consumed, so the list does not move.
                if (height > minHeight) {
                    consumed[1] = dy
                    it.layoutParams.height = height - dy
                    it.requestLayout()
                }
            } else if (target is RecyclerView) {//向下滑动
                // Grows only once the RecyclerView cannot scroll further up, so the list first
                // returns to its top. With dy -20 at height 900, the height becomes 920.
                if (height < maxHeight && !target.canScrollVertically(-1)) {
                    consumed[1] = dy
                    it.layoutParams.height = height - dy
                    it.requestLayout()
                }
            }
        }
    }

    /**
     * Leftover scroll is unused; all resizing happens before the child scrolls.
     */
    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {

    }

    override fun onStopNestedScroll(target: View, type: Int) {

    }
}
