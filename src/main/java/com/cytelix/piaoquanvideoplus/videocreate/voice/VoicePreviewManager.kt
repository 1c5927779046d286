/*
 * Picks a voice preview implementation from the channel string and keeps at most one preview
 * alive. Each start stops the current preview before replacing it, so a new request cuts off the
 * previous playback. An unrecognised channel leaves no preview, and the listener is never handed
 * to anything. stop and release both stop and drop the held instance.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice

import android.util.Log

import com.cytelix.piaoquanvideoplus.videocreate.voice.preview.BaseVoicePreview
import com.cytelix.piaoquanvideoplus.videocreate.voice.preview.impl.AliyunBaseVoicePreview
import com.cytelix.piaoquanvideoplus.videocreate.voice.preview.impl.MicroSoftBaseVoicePreview

class VoicePreviewManager {

    private var mBaseVoicePreview : BaseVoicePreview ?= null

    fun start(channel : String , text: String, voiceId: String,voiceStyle: String, speechRateProgress: Int, pitchRateProgress: Int,
              baseVoicePreviewListener: BaseVoicePreview.VoicePreviewListener) {
        Log.e("VoicePreviewManager","channel = $channel , voiceName = $voiceId , voiceStyle = $voiceStyle , speechRateProgress = $speechRateProgress , pitchRateProgress = $pitchRateProgress , text = $text")
        // Stopping before reassigning matters: without it the old preview keeps playing, and
        // nothing holds it any longer to stop it later.
        mBaseVoicePreview?.stopPreview()
        when (channel) {
            Voice.VoiceSynthesizerType.Aliyun.type -> {
                mBaseVoicePreview = AliyunBaseVoicePreview()
            }
            Voice.VoiceSynthesizerType.MicroSoft.type -> {
                mBaseVoicePreview = MicroSoftBaseVoicePreview()
            }
            else -> {
                // Clearing here keeps the old, already stopped instance from being reused for an
                // unknown channel.
                mBaseVoicePreview = null
            }
        }
        // Runs only when one of the two channels matched.
        mBaseVoicePreview?.startPreview(text,voiceId ,voiceStyle, speechRateProgress, pitchRateProgress, baseVoicePreviewListener)
    }

    fun stop() {
        mBaseVoicePreview?.stopPreview()
        mBaseVoicePreview = null
    }

    fun release() {
        stop()
    }
}
