/*
 * Plays a spoken preview of text with the Azure Speech SDK and streams the audio into the player
 * inherited from BaseVoicePreview. startPreview builds an SSML request from the voice, style, and
 * pitch and speed values converted from progress numbers, then synthesizes it on a background
 * thread. It pushes the PCM bytes chunk by chunk into mPCMAudioPlayer and reports onPlaying and
 * onRelease to the listener. stopPreview sets a shared cancel flag that the read loop checks, and
 * closes the synthesizer.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice.preview.impl

import android.util.Log
import com.microsoft.cognitiveservices.speech.AudioDataStream
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer
import com.cytelix.piaoquanvideoplus.videocreate.voice.AzureSpeechSynthesizerModel
import com.cytelix.piaoquanvideoplus.videocreate.voice.PCMAudioPlayerCallback
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice
import com.cytelix.piaoquanvideoplus.videocreate.voice.preview.BaseVoicePreview
import kotlin.concurrent.thread

class MicroSoftBaseVoicePreview : BaseVoicePreview() {

    /**
     * Keeps the synthesizer of the latest preview so that stopPreview can close it.
     */
    private var mSynthesizer: SpeechSynthesizer? = null

    /**
     * Volatile because stopPreview writes the flag on the caller's thread while the read loop
     * reads it on the worker thread.
     */
    @Volatile
    private var mCanceled: Boolean = false

    override fun startPreview(
        text: String,
        voiceId: String,
        voiceStyle: String,
        speechRateProgress: Int,
        pitchRateProgress: Int,
        voicePreviewListener: VoicePreviewListener
    ) {
        super.startPreview(text, voiceId, voiceStyle, speechRateProgress, pitchRateProgress, voicePreviewListener)
        // Reset here so a stop from an earlier preview does not end this preview's read loop at
        // once.
        mCanceled = false
        val config = SpeechConfig.fromSubscription("YOUR_AZURE_SPEECH_KEY", "chinaeast2")
        val azureSpeechSynthesizerModel = AzureSpeechSynthesizerModel().apply {
            this.voice = voiceId
            this.text = text
            this.azureStyle = voiceStyle
            // Pitch and speed arrive as progress values, and Voice maps them to Azure values for
            // the MicroSoft synthesizer type.
            this.azurePitchRate = Voice.getPitchRateValue(Voice.VoiceSynthesizerType.MicroSoft.type, pitchRateProgress)
            this.azureSpeechRate = Voice.getSpeedRateValue(Voice.VoiceSynthesizerType.MicroSoft.type, speechRateProgress)
        }
        // Asks for 16 kHz, 16-bit mono PCM, and the read loop hands these bytes to mPCMAudioPlayer
        // unchanged.
        config.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Riff16Khz16BitMonoPcm)
        // A null audio config keeps the audio in the result instead of playing it on a device, so
        // this code can stream it itself.
        val synthesizer = SpeechSynthesizer(config, null)
        thread {
            Log.e(TAG, "synthesizer init success")
            // SpeakSsml blocks until synthesis ends, which is why it runs inside the thread.
            val result = synthesizer.SpeakSsml(AzureSpeechSynthesizerModel.generateSsmlText(azureSpeechSynthesizerModel))
            Log.e(TAG, "reason ${result.reason}")
            // Any reason other than completed, such as a cancellation, releases the listener
            // without playing anything.
            if (result.reason != ResultReason.SynthesizingAudioCompleted) {
                mVoicePreviewListener?.onRelease()
            } else {
                val audioDataStream = AudioDataStream.fromResult(result)
                Log.e(TAG, "status = ${audioDataStream.status}")
                val bs = ByteArray(1024);
                var length: Long;
                var isStarted = false
                // The callback is installed before play() so that playStart and playOver reach the
                // listener.
                mPCMAudioPlayer.setAudioPlayerCallback(object : PCMAudioPlayerCallback {
                    override fun playStart() {
                        mVoicePreviewListener?.onPlaying()
                    }

                    override fun playOver() {
                        Log.e(TAG, "voice play end")
                        mVoicePreviewListener?.onRelease()
                    }
                })
                try {
                    // stream the synthesized PCM chunks into the player until the data ends or preview is stopped
                    while (audioDataStream.readData(bs).also { length = it } != 0L && !mCanceled) {
                        // Playback starts on the first chunk that is read, so an empty stream
                        // never starts the player.
                        if (!isStarted) {
                            isStarted = true
                            mPCMAudioPlayer.play()
                            Log.e(TAG, "pcm start play")
                        }
                        // Only length bytes are copied because bs is reused and the last chunk can
                        // be short; a 500-byte read sends a 500-byte array.
                        mPCMAudioPlayer.setAudioData(bs.copyOfRange(0, length.toInt()))
                    }
                    // Marks the end of data so the player can finish, also after a cancel.
                    mPCMAudioPlayer.isFinishSend(true)
                } catch (e: Throwable) {
                    // Read or player errors end the preview by releasing the listener.
                    mVoicePreviewListener?.onRelease()
                    e.printStackTrace()
                }

            }
        }
        mSynthesizer = synthesizer
    }

    override fun stopPreview() {
        super.stopPreview()
        // The read loop stops at its next check of this flag.
        mCanceled = true
        mSynthesizer?.close()
    }

}
