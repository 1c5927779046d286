/*
 * Draws a decorative row of vertical bars with fixed, repeating heights, centred on the view's
 * middle line. The bars fill the strip left between a 20dp margin plus a 15dp thumb on each side.
 * Everything is computed in onDraw from the measured width and height, and no data drives the bar
 * heights.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view.cardpoint

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.getDp

class CardPointDbView: View {

    private val lineWidth = getDp(1.5f)
    private val lineSpace = getDp(4f)
    private val lineOffset = lineWidth + lineSpace

    /**
     * Twelve heights that rise to a 26dp peak and fall back again; bar i uses entry i % 12, so the
     * 13th bar starts the pattern over at 8dp.
     */
    private val fakeLineHeight = arrayOf(
        getDp(8f),
        getDp(9f),
        getDp(12f),
        getDp(14f),
        getDp(18f),
        getDp(22f),
        getDp(26f),
        getDp(22f),
        getDp(18f),
        getDp(14f),
        getDp(12f),
        getDp(9f)
    )
    private val leftAndRightMargin = getDp(20f)
    private val thumbWidth = getDp(15f)

    /**
     * Property initializers run after the View super constructor, so context is already set when
     * the colour resource is read.
     */
    private val chunkPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.preview_time_line_db)
        strokeWidth = lineWidth
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var length = (measuredWidth - leftAndRightMargin * 2 - thumbWidth * 2)
        //中线
        var centerY = height / 2
        // The bar count is truncated: with a 5.5dp step, a 110dp strip gives 20 bars, and a strip
        // narrower than one step (or negative) draws none.
        var maxNum = (length / (lineWidth + lineSpace)).toInt()
        for (i in 0 until maxNum) {
            val x = leftAndRightMargin + thumbWidth + lineOffset * i
            val startY = centerY.toFloat() - fakeLineHeight[i % fakeLineHeight.size] / 2f
            val endY = centerY.toFloat() + fakeLineHeight[i % fakeLineHeight.size] / 2f
            canvas.drawLine(x, startY, x, endY, chunkPaint)
        }
    }
}
