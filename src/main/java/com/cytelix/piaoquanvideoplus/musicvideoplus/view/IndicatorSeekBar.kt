package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * SeekBar that also reports where the thumb is (indicatorOffset, px from the left edge of the
 * bar), so a value label above it can follow the thumb.
 */
class IndicatorSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    var onSeekBarChangeListener: OnIndicatorSeekBarChangeListener? = null

    init {
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                onSeekBarChangeListener?.onProgressChanged(seekBar, progress, getIndicatorOffset())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                onSeekBarChangeListener?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onSeekBarChangeListener?.onStopTrackingTouch(seekBar)
            }
        })
    }

    private fun getIndicatorOffset(): Float {
        val available = width - paddingLeft - paddingRight
        val low = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) min else 0
        val range = max - low
        if (available <= 0 || range <= 0) return paddingLeft.toFloat()
        return paddingLeft + available * (progress - low).toFloat() / range
    }

    interface OnIndicatorSeekBarChangeListener {
        fun onProgressChanged(seekBar: SeekBar?, progress: Int, indicatorOffset: Float)
        fun onStartTrackingTouch(seekBar: SeekBar?) {}
        fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }
}
