/*
 * Plays a spoken preview of at most 100 characters by streaming PCM from an NlsClient synthesizer
 * into the shared player. Each startPreview runs a worker thread that fetches a token, sets the
 * player callbacks, configures the request and starts it. The first audio chunk starts playback,
 * later chunks are queued, completion marks sending done and channel close completes the player.
 * Each start and each stop raises a generation counter under the instance lock. A worker whose
 * generation is no longer current therefore does not start its request, or cancels the request
 * itself.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice.preview.impl

import android.util.Log
import com.alibaba.idst.util.NlsClient
import com.alibaba.idst.util.SpeechSynthesizer
import com.cytelix.module.common.NetworkUtil
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.voice.PCMAudioPlayerCallback
import com.cytelix.piaoquanvideoplus.videocreate.voice.SpeechSynthesizerCallbackAdapter
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice
import com.cytelix.piaoquanvideoplus.videocreate.voice.preview.BaseVoicePreview
import kotlin.concurrent.thread
import kotlin.math.min

class AliyunBaseVoicePreview : BaseVoicePreview() {

    /**
     * Created on first use and reused by every preview of this instance.
     */
    val mClient: NlsClient by lazy { NlsClient() }
    /**
     * The request stopPreview cancels; it is set only by a worker that is still current.
     */
    internal var mPreViewSpeechSynthesizer: SpeechSynthesizer? = null
    /**
     * Volatile lets the worker's unlocked check after start see a stop made on another thread.
     */
    @Volatile
    private var mPreviewGeneration = 0

    override fun startPreview(
        text: String,
        voiceId: String,voiceStyle: String,
        speechRateProgress: Int,
        pitchRateProgress: Int,
        voicePreviewListener: VoicePreviewListener
    ) {
        super.startPreview(text, voiceId,voiceStyle, speechRateProgress, pitchRateProgress, voicePreviewListener)
        // Captures this preview's generation: for example, a start makes it 1 and a later stop
        // makes it 2, so the worker holding 1 knows it is stale.
        val generation = synchronized(this) { ++mPreviewGeneration }
        thread {

            val token = Voice.getVoiceToken().token

            // Without a token no request is built; the user sees a toast, and the listener is
            // released from the worker thread.
            if (token.isNullOrEmpty()) {
                ThreadUtils.runMainThread {
                    // The toast text depends on whether the device is online, which separates a
                    // token error from a network error.
                    if (NetworkUtil.isConnected(App.get())) {
                            ToastUtil.showToast("获取voice token失败，请重试.")
                    } else {
                        ToastUtil.showToast(App.get().getString(R.string.error_network))
                    }
                }
                voicePreviewListener.onRelease()
                return@thread
            }

            val startTime = System.currentTimeMillis()

            // Only the first chunk calls play; every later chunk is just queued.
            var isStartReceived = false
            mPCMAudioPlayer.setAudioPlayerCallback(object : PCMAudioPlayerCallback {
                override fun playStart() {
                    voicePreviewListener.onPlaying()
                }

                override fun playOver() {
                    Log.e(TAG, "voice play end")
                    voicePreviewListener.onRelease()
                }

            })
            val listener: SpeechSynthesizerCallbackAdapter =
                object : SpeechSynthesizerCallbackAdapter() {
                    override fun onBinaryReceived(data: ByteArray, status: Int) {
                        if (!isStartReceived){
                            isStartReceived = true
                            mPCMAudioPlayer.play()
                        }

                        mPCMAudioPlayer.setAudioData(data)
                    }

                    override fun onSynthesisCompleted(name: String, status: Int) {
                        Log.e(TAG, "voice complete cost = ${System.currentTimeMillis() - startTime}")
                        // Tells the player no more data will come; stopPreview resets this to
                        // false.
                        mPCMAudioPlayer.isFinishSend(true)
                    }

                    override fun onTaskFailed(name: String, status: Int) {
                        super.onTaskFailed(name, status)
                        Log.e(TAG, "voice onTaskFailed:$name")
                        voicePreviewListener.onRelease()
                    }


                    override fun onChannelClosed(channelName: String, code: Int) {
                        super.onChannelClosed(channelName, code)
                        Log.e(TAG, "voice onChannelClosed")
                        mPCMAudioPlayer.onComplete()
                    }
                }

            val synthesizer = mClient.createSynthesizerRequest(listener)
            synthesizer!!.setToken(token)

            // A 250-character text is cut to its first 100 characters, while a 40-character text
            // is sent whole.
            val minPreviewText = min(text.length, 100) // 限制长度
            val minText = text.substring(0, minPreviewText)
            synthesizer!!.setText(convertToSSMLText(minText))
            synthesizer!!.setAppkey("YOUR_ALIYUN_APP_KEY")
            synthesizer!!.setFormat("pcm")
            synthesizer!!.setSampleRate("16000")
            LogUtils.d(TAG,"voiceId:$voiceId")
            synthesizer!!.setVoice(voiceId)
            synthesizer!!.setMethod(0)
            // If converting the progress value throws, the rate falls back to 0, and the pitch
            // below does the same.
            synthesizer!!.setSpeechRate(try {
                Voice.getSpeedRateValue(type = Voice.VoiceSynthesizerType.Aliyun.type, progress = speechRateProgress).toInt()
            }catch (e: Throwable){
                0
            })
            synthesizer!!.setPitchRate(try {
                Voice.getPitchRateValue(type = Voice.VoiceSynthesizerType.Aliyun.type, progress = pitchRateProgress).toInt()
            }catch (e: Throwable){
                0
            })
            synthesizer!!.setEnableSubtitle(false)
            synthesizer!!.setVolume(100)
            // Kept so stopPreview can cancel the request; a preview stopped meanwhile is not started.
            synchronized(this) {
                if (generation != mPreviewGeneration) return@thread
                mPreViewSpeechSynthesizer = synthesizer
            }
            val ret = synthesizer!!.start()
            // A failed start stops the request and releases the listener, since no callback will
            // end the preview.
            if (ret < 0) {
                synthesizer!!.stop()
                voicePreviewListener.onRelease()
            } else if (generation != mPreviewGeneration) {
                synthesizer!!.cancel()
                synthesizer!!.stop()
            }
        }

    }



    internal fun convertToSSMLText(text: String): String {
        // Special characters are escaped first, then each newline becomes a 500ms break, so if
        // escaping leaves "a" and "b" unchanged, "a\nb" becomes <speak>a<break
        // time="500ms"/>b</speak>.
        val ssmlText = "<speak>${Voice.escapeSpecialCharacter(text)}</speak>"
            .replace("\n", "<break time=\"500ms\"/>")
        Log.e(TAG, "ssmText = $ssmlText")
        return ssmlText
    }


    override fun stopPreview() {
        // The generation is raised before anything is torn down, so a worker that has not yet
        // reached its locked check exits without starting.
        synchronized(this) { mPreviewGeneration++ }
        super.stopPreview()
        // Cancel and stop act on the last stored request and do nothing if none has been stored
        // yet.
        mPreViewSpeechSynthesizer?.cancel()
        mPreViewSpeechSynthesizer?.stop()
    }

}
