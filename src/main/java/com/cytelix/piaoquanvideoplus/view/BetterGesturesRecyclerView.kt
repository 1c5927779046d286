package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that tells an [EdgeListener] when the user drags on past the top or the bottom of
 * the list (once per gesture).
 */
class BetterGesturesRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface EdgeListener {
        fun onVerticalTop()
        fun onVerticalBottom()
    }

    private var edgeListener: EdgeListener? = null
    private var lastY = 0f
    private var edgeReported = false

    fun setEdgeListener(listener: EdgeListener?) {
        edgeListener = listener
    }

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = e.y
                edgeReported = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = e.y - lastY
                lastY = e.y
                if (!edgeReported && dy != 0f) {
                    if (dy > 0 && !canScrollVertically(-1)) {
                        edgeReported = true
                        edgeListener?.onVerticalTop()
                    } else if (dy < 0 && !canScrollVertically(1)) {
                        edgeReported = true
                        edgeListener?.onVerticalBottom()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(e)
    }
}
