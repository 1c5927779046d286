/*
 * Draws bodyWaveList as vertical bars, animated by a self-reposting runnable while running. Each
 * tick advances frame and redraws. onDraw gives each bar a height level from frame and the bar's
 * index, and a fixed 0.3 level when stopped.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Small bar animation shown on the voice item that is playing.
 */
class VoiceWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFF4383.toInt() }
    private var running = false
    private var frame = 0

    /** Bar heights in dp, added once by the adapter (e.g. 10-20-40-20-10). */
    val bodyWaveList = mutableListOf<Int>()

    fun addBody(height: Int) {
        bodyWaveList.add(height)
        invalidate()
    }
    private val tick = object : Runnable {
        override fun run() {
            frame++
            invalidate()
            // Reposts itself every 120 ms until stop clears running.
            if (running) postDelayed(this, 120)
        }
    }

    fun start() {
        // Guarding on running keeps a second start from posting a second, faster loop.
        if (running) return
        running = true
        post(tick)
    }

    fun stop() {
        running = false
        removeCallbacks(tick)
        frame = 0
        invalidate()
    }

    /**
     * Stops the loop so a detached view keeps no callback posted.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bars = bodyWaveList.size
        if (bars == 0) return
        // Bars and gaps share equal widths, e.g. 5 bars in 90 px give 9 slots of 10 px; bar i
        // starts at 20·i.
        val w = width.toFloat() / (bars * 2 - 1)
        val density = resources.displayMetrics.density
        for (i in 0 until bars) {
            // The level cycles through 0.2 to 1.0. At frame 0 the five bars get 0.2, 0.6, 1.0, 0.4
            // and 0.8.
            val level = if (running) ((frame + i * 2) % 5 + 1) / 5f else 0.3f
            // A bar's dp height is converted to px and capped at the view height, then centred
            // vertically.
            val h = minOf(height.toFloat(), bodyWaveList[i] * density) * level
            val left = i * 2 * w
            canvas.drawRect(left, (height - h) / 2, left + w, (height + h) / 2, paint)
        }
    }
}
