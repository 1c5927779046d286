/*
 * Relays the stages of one text-to-voice preview to the synthesizer view for a single TextSpeech
 * item in the given adapter. Each callback runs inside runOnUiThread, so the view updates happen
 * on the main thread whatever thread the preview reports from.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.widget.ImageView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.TextSpeech
import com.cytelix.piaoquanvideoplus.videocreate.adapter.TextSpeechListAdapter
import com.cytelix.piaoquanvideoplus.videocreate.voice.preview.BaseVoicePreview
import org.jetbrains.anko.runOnUiThread

internal class Text2VoicePreviewListener(
    private val view: VideoCreateVoiceSynthesizerView,
    private val adapter: TextSpeechListAdapter,
    private val currentTextSpeech: TextSpeech
) :
    BaseVoicePreview.VoicePreviewListener {
    /**
     * The item flags pass true, true while loading, then false, true in onPlaying and false, false
     * in onRelease.
     */
    override fun onLoading() {
        view.context.runOnUiThread {
            view.updateTextSpeechItemStatus(adapter, currentTextSpeech, true, true)
        }
    }

    /**
     * The bottom icon shows pause while playing and goes back to play on release.
     */
    override fun onPlaying() {
        view.context.runOnUiThread {
            view.updateTextSpeechItemStatus(adapter, currentTextSpeech, false, true)
            view.findViewById<ImageView>(R.id.voice_bottom_play_icon).setImageResource(R.mipmap.create_voice_pause)
        }
    }

    override fun onRelease() {
        view.context.runOnUiThread {
            view.updateTextSpeechItemStatus(adapter, currentTextSpeech, false, false)
            view.findViewById<ImageView>(R.id.voice_bottom_play_icon).setImageResource(R.mipmap.create_voice_play)
        }
    }
}
