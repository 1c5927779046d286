package com.cytelix.piaoquanvideoplus.view.widget.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/**
 * Draws its text over a background drawable stretched to the text, so each spanned chunk shows
 * as its own pill.
 */
class BackgroundImageSpan(private val resId: Int, private val drawable: Drawable?) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        Math.round(paint.measureText(text, start, end))

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        drawable?.let {
            it.setBounds(x.toInt(), top, (x + paint.measureText(text, start, end)).toInt(), bottom)
            it.draw(canvas)
        }
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
    }
}
