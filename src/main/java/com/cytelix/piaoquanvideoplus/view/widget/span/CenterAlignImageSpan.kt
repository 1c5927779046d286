package com.cytelix.piaoquanvideoplus.view.widget.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * ImageSpan drawn centred on the line's text height instead of sitting on the baseline. The
 * drawable must have its bounds set.
 */
open class CenterAlignImageSpan(drawable: Drawable?) : ImageSpan(drawable!!) {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        val fm = paint.fontMetricsInt
        val transY = y + (fm.descent + fm.ascent) / 2 - (d.bounds.bottom - d.bounds.top) / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
