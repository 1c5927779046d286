package com.cytelix.piaoquanvideoplus.view.wave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Waveform of bars, one per [DBData] added with [update]: a bar [DBData.fft] px tall, centred
 * vertically, in the data's colour, bars 2dp apart from the left edge. [recreate] clears it.
 */
open class AudioRecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The bars, in drawing order; changing an element's colour and invalidating recolours it.
     */
    val chunkHeights = ArrayList<DBData>()

    val dbData: ArrayList<DBData>
        get() = chunkHeights

    private val density = context.resources.displayMetrics.density
    private val chunkWidth = 1f * density
    private val chunkSpace = 1f * density

    var chunkPaint: Paint? = Paint().apply {
        isAntiAlias = true
        strokeWidth = chunkWidth
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Width taken by all bars.
     */
    val totalWidth: Int
        get() = (chunkHeights.size * (chunkWidth + chunkSpace)).toInt()

    fun getDBData(): ArrayList<DBData> = chunkHeights

    fun getChunkSpace(): Float = chunkSpace

    fun getChunkWidth(): Float = chunkWidth

    fun getChunkX(index: Int): Float = index * (chunkWidth + chunkSpace) + chunkWidth / 2

    open fun update(fft: DBData) {
        chunkHeights.add(fft)
        invalidate()
    }

    fun recreate() {
        chunkHeights.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawAlignCenter(canvas)
    }

    open fun drawAlignCenter(canvas: Canvas) {
        val centerY = height / 2f
        val paint = chunkPaint ?: return
        for (i in chunkHeights.indices) {
            val x = getChunkX(i)
            paint.color = chunkHeights[i].color ?: Color.WHITE
            canvas.drawLine(x, centerY - chunkHeights[i].fft / 2f, x, centerY + chunkHeights[i].fft / 2f, paint)
        }
    }
}
