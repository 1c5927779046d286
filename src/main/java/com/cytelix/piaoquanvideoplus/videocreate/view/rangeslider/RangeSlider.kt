/*
 * Keeps the pins and the progress as indexes from 0 to 100 of the view width. indexOf maps a touch
 * x to that scale. A touch within 5 units of a pin drags it, without letting it cross the other
 * pin. Any other touch seeks on release, clamped into the cut range.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view.rangeslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Cut range over a video: two pins on a 0..100 scale and a progress line. Type 1 is the left pin,
 * type 2 the right one; a touch between them seeks (onProgressUp).
 */
open class RangeSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    interface OnRangeChangeListener {
        fun onKeyDown(type: Int)
        fun onProgressUp(pinIndex: Int)
        fun onKeyUp(type: Int, leftPinIndex: Int, rightPinIndex: Int)
    }

    var leftIndex = 0
        private set
    var rightIndex = 100
        private set
    private var progress = 0
    private var touchType = 0
    private var listener: OnRangeChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setRangeChangeListener(listener: OnRangeChangeListener?) {
        this.listener = listener
    }

    /**
     * The right pin is clamped to be at least the left one, so the range is never inverted.
     */
    fun setCutRange(left: Int, right: Int) {
        leftIndex = left.coerceIn(0, 100)
        rightIndex = right.coerceIn(leftIndex, 100)
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    /**
     * A view with no width maps every touch to 0; otherwise, e.g. x 130 in 400 px gives 32.
     */
    private fun indexOf(x: Float): Int = if (width == 0) 0 else (x * 100 / width).toInt().coerceIn(0, 100)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val index = indexOf(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchType = when {
                    // The left pin is tested first, so it wins when both are within 5 units.
                    Math.abs(index - leftIndex) <= 5 -> 1
                    Math.abs(index - rightIndex) <= 5 -> 2
                    else -> 0
                }
                listener?.onKeyDown(touchType)
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchType == 1) leftIndex = index.coerceAtMost(rightIndex)
                if (touchType == 2) rightIndex = index.coerceAtLeast(leftIndex)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                if (touchType == 0) {
                    // A tap outside the range seeks to its nearest end.
                    progress = index.coerceIn(leftIndex, rightIndex)
                    listener?.onProgressUp(progress)
                } else {
                    listener?.onKeyUp(touchType, leftIndex, rightIndex)
                }
                invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // One index step in pixels; the cut range is filled and the progress drawn as a 4 px line.
        val unit = width / 100f
        paint.color = 0x66FFFFFF
        canvas.drawRect(leftIndex * unit, 0f, rightIndex * unit, height.toFloat(), paint)
        paint.color = 0xFFFFFFFF.toInt()
        canvas.drawRect(progress * unit, 0f, progress * unit + 4, height.toFloat(), paint)
    }
}
