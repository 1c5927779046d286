/*
 * Draws two thumbs and a progress line, and edits a clip range in pixels. ACTION_DOWN chooses the
 * left thumb (1), the right thumb (2) or a seek (0). Moves shift the chosen thumb by the finger's
 * delta, keeping the clip between the minimum and maximum durations, and call scroll2Edge when a
 * thumb is held at an edge. ACTION_UP reports the thumbs or a seek offset in ms. setDurationLimit
 * must supply pixelOfDuration before duration, the gaps and setCurrentTime make sense.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view.rangeslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * The clip box over the music wave: a left and a right thumb (thumbWidth wide) in pixels. The clip
 * duration is the pixels between them times pixelOfDuration (ms a pixel), kept within the limits
 * set by setDurationLimit. Type 1 is the left thumb, 2 the right one; a tap inside seeks.
 */
class CardPointMusicRangeSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    interface OnRangeChangeListener {
        fun onKeyDown(type: Int)
        fun onKeyUp(type: Int, left: Int, right: Int)
        fun onProgressUp(newStartTime: Long)
        fun scroll2Edge(pixel: Int)
    }

    /**
     * 15 dp in pixels, e.g. 45 at density 3.
     */
    val thumbWidth: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics).toInt()

    /** left edge of the left thumb */
    var leftPixel = 0
        private set

    /** left edge of the right thumb */
    var rightPixel = 0
        private set

    private var maxDuration = 0L
    private var minDuration = 0L
    private var totalDuration = 0L
    private var pixelOfDuration = 1f
    private var progressPixel = -1f
    private var touchType = 0
    private var lastX = 0f
    private var listener: OnRangeChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Worked example: left 0, right 215, thumb 45 and 100 ms per pixel give (215-0-45)·100 = 17000
     * ms. The result is never negative.
     */
    val duration: Long get() = ((rightPixel - leftPixel - thumbWidth) * pixelOfDuration).toLong().coerceAtLeast(0)

    fun setRangeChangeListener(listener: OnRangeChangeListener?) {
        this.listener = listener
    }

    fun setDurationLimit(maxDuration: Long, minDuration: Long, totalDuration: Long, pixelOfDuration: Float) {
        this.maxDuration = maxDuration
        this.minDuration = minDuration
        this.totalDuration = totalDuration
        // A non-positive scale falls back to 1, since later code divides by it.
        this.pixelOfDuration = if (pixelOfDuration > 0) pixelOfDuration else 1f
    }

    fun setThumbPos(left: Float, right: Float) {
        leftPixel = left.toInt()
        rightPixel = right.toInt()
        invalidate()
    }

    /** Playing position: currentTime is played from startTime, both ms. */
    fun setCurrentTime(currentTime: Long, startTime: Long) {
        // The line sits at the clip's start plus the elapsed ms in pixels, e.g. 3000 ms at 100 ms
        // per pixel is 30 px after the left thumb.
        progressPixel = leftPixel + thumbWidth + (currentTime - startTime) / pixelOfDuration
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchType = when {
                    // The left thumb is tested first, so it wins where the thumbs overlap.
                    x >= leftPixel && x <= leftPixel + thumbWidth -> 1
                    x >= rightPixel && x <= rightPixel + thumbWidth -> 2
                    else -> 0
                }
                lastX = x
                listener?.onKeyDown(touchType)
            }
            MotionEvent.ACTION_MOVE -> {
                // dx is the move since the previous event, truncated to whole pixels.
                val dx = (x - lastX).toInt()
                lastX = x
                // The gaps are between the thumbs' left edges in pixels, e.g. 5000 ms at 100 ms
                // per pixel with a 45 px thumb gives a minimum of 95.
                val minGap = (minDuration / pixelOfDuration).toInt() + thumbWidth
                val maxGap = (maxDuration / pixelOfDuration).toInt() + thumbWidth
                if (touchType == 1) {
                    leftPixel = (leftPixel + dx).coerceIn(0, rightPixel - minGap)
                    // A left thumb dragged past the maximum gap is pulled back to rightPixel minus
                    // maxGap.
                    if (rightPixel - leftPixel > maxGap) leftPixel = rightPixel - maxGap
                    // scroll2Edge receives the same dx while the left thumb sits at pixel 0.
                    if (leftPixel == 0) listener?.scroll2Edge(dx)
                } else if (touchType == 2) {
                    // The upper bound is never below leftPixel plus minGap, so the clamp range
                    // stays valid in a narrow view.
                    rightPixel = (rightPixel + dx).coerceIn(leftPixel + minGap, (width - thumbWidth).coerceAtLeast(leftPixel + minGap))
                    if (rightPixel - leftPixel > maxGap) rightPixel = leftPixel + maxGap
                    // A right thumb held at the view's right edge reports the drag delta as well.
                    if (rightPixel >= width - thumbWidth) listener?.scroll2Edge(dx)
                }
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                if (touchType == 0) {
                    // The seek offset is measured from the clip start, e.g. x 145, left 0, thumb
                    // 45 and 100 ms per pixel give 10000 ms. Taps left of the clip give 0.
                    listener?.onProgressUp(((x - leftPixel - thumbWidth).coerceAtLeast(0f) * pixelOfDuration).toLong())
                } else {
                    listener?.onKeyUp(touchType, leftPixel, rightPixel)
                }
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = 0xFFFF4383.toInt()
        canvas.drawRect(leftPixel.toFloat(), 0f, (leftPixel + thumbWidth).toFloat(), height.toFloat(), paint)
        canvas.drawRect(rightPixel.toFloat(), 0f, (rightPixel + thumbWidth).toFloat(), height.toFloat(), paint)
        // progressPixel starts at -1, so no line is drawn until setCurrentTime is called.
        if (progressPixel >= 0) {
            paint.color = 0xFFFFFFFF.toInt()
            canvas.drawRect(progressPixel, 0f, progressPixel + 4, height.toFloat(), paint)
        }
    }
}
