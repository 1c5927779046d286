/*
 * Reaches the record view through its owning StartRecordAction, finds voice_wave_view and calls
 * startPlayWave, so that layout must contain that WaveControlView.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.view.WaveControlView

internal class StartRecordWaveAction(private val owner: StartRecordAction) : () -> Unit {
    override fun invoke() {
        val voiceWaveView = owner.view.findViewById<WaveControlView>(R.id.voice_wave_view)
        voiceWaveView.startPlayWave()
    }
}
