package com.cytelix.piaoquanvideoplus.view.widget.floatheart

import android.content.Context
import android.util.AttributeSet

/**
 * Hearts that keep floating up, one every [interval] ms, between [startAuto] and [stopAuto]
 * (a favourited video).
 */
class VideoFloatingHeartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FloatingIv(context, attrs, defStyleAttr) {

    var interval = 800L

    private val tick = object : Runnable {
        override fun run() {
            clickStart()
            postDelayed(this, interval)
        }
    }

    fun startAuto() {
        removeCallbacks(tick)
        post(tick)
    }

    fun stopAuto() {
        removeCallbacks(tick)
    }

    override fun onDetachedFromWindow() {
        stopAuto()
        super.onDetachedFromWindow()
    }
}
