/*
 * A seek-bar listener for CustomTempoSlideWindow that writes the fast-speed label while the user
 * drags. The shared BooleanRef keeps progress changes from reaching the label until a touch has
 * started.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.widget.SeekBar
import android.widget.TextView

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.IndicatorSeekBar
import com.cytelix.piaoquanvideoplus.util.Utils

import kotlin.jvm.internal.Ref

internal class CustomTempoSlideWindowInitConfigListener(
    val window: CustomTempoSlideWindow,
    val isUpdateFastProgress: Ref.BooleanRef,
    val type: Double?,
    val proF: Ref.DoubleRef,
    val proS: Ref.DoubleRef
) : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        indicatorOffset: Float
    ) {
        if (!isUpdateFastProgress.element) return
        // Utils.range turns the progress into a speed between 0.2 and 8. The label is rounded
        // half-up to one decimal, so 1.25 shows as "1.3x" and 2.0 as "2x".
        var v = Utils.range(progress, 0.2f, 8f)
        LogUtils.d(window.TAG, "type=${type} customFast=${proF.element} customSlow=${proS.element} v=${v} =${progress}")
        var p = "${Utils.getNoMoreThanNDigitsHalfUp(v.toDouble(), "0.#")}x"
        window.findViewById<TextView>(R.id.tv_speed_fast)?.text = p
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        super.onStartTrackingTouch(seekBar)
        LogUtils.d(window.TAG, "type=${type} onStartTrackingTouch")
        // This listener never resets the flag, so the label keeps updating after the touch ends.
        isUpdateFastProgress.element = true

    }


}
