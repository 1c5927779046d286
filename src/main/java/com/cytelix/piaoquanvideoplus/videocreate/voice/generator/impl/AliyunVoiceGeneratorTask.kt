/*
 * Turns one sentence into an MP3 file through an NlsClient synthesizer request and blocks the
 * calling thread until the request finishes. Audio chunks from the callback are written to a temp
 * file named by index and time. A completion or failure callback, or a failed start, releases a
 * one-shot latch. After that the method reads the file's length with MediaMetadataRetriever. The
 * result holds the index, the path (empty on failure) and the duration in milliseconds.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice.generator.impl

import android.media.MediaMetadataRetriever
import android.util.Log
import com.alibaba.idst.util.NlsClient
import com.alibaba.idst.util.SpeechSynthesizer
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.VoiceConfig
import com.cytelix.piaoquanvideoplus.videocreate.voice.SpeechSynthesizerCallbackAdapter
import com.cytelix.piaoquanvideoplus.videocreate.voice.VoiceGenerator
import com.cytelix.piaoquanvideoplus.videocreate.voice.generator.BaseVoiceGeneratorTask
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch

class AliyunVoiceGeneratorTask(private val text: String,
                               private val index: Int,
                               private val voice: String,
                               private val voiceConfig: VoiceConfig,
                               private val nlsClient: NlsClient,
                               private val token: String) :
    BaseVoiceGeneratorTask() {
    /**
     * The latch has a count of one, so whichever of completion, failure or a failed start comes
     * first lets generateVoice return.
     */
    private val waitCountDownLatch: CountDownLatch = CountDownLatch(1)

    override fun generateVoice(): VoiceGenerator.Sentence2Mp3Result {
        // The 500ms break follows the sentence inside the SSML, so "Hi" is sent as <speak>Hi<break
        // time="500ms"/></speak> and a pause trails each clip.
        val ssmlText = "<speak>$text<break time=\"500ms\"/></speak>"


        // Putting the index and the current millis in the name keeps sentences apart, giving for
        // example s_3_<millis>.mp3 for the fourth sentence.
        var outputAudioFile = FileUtils.getTempSpeechDir() + File.separator + "s_" + index + "_" + System.currentTimeMillis() + ".mp3"
        val audioFile = File(outputAudioFile)
        if (!audioFile.exists()) {
            audioFile.createNewFile()
        }
        val fileOutputStream = FileOutputStream(audioFile)

        var isSuccess = false
        var listener: SpeechSynthesizerCallbackAdapter = object : SpeechSynthesizerCallbackAdapter(){
            override fun onBinaryReceived(data: ByteArray, status: Int) {
                super.onBinaryReceived(data, status)
                fileOutputStream.write(data)
            }

            override fun onSynthesisCompleted(name: String, status: Int) {
                super.onSynthesisCompleted(name, status)
                // The stream is closed before the latch is released, so the file is complete when
                // its duration is read.
                fileOutputStream.close()
                // This flag is set on the callback thread and read after await; the latch's
                // countDown/await pair makes the write visible to the waiting thread.
                isSuccess = true
                waitCountDownLatch.countDown()
            }

            override fun onTaskFailed(name: String, status: Int) {
                super.onTaskFailed(name, status)
                waitCountDownLatch.countDown()
            }

        }
        var synthesizer: SpeechSynthesizer? = nlsClient.createSynthesizerRequest(listener)
        synthesizer!!.setToken(token)
        synthesizer!!.setText(ssmlText)
        synthesizer!!.setAppkey("YOUR_ALIYUN_APP_KEY")
        synthesizer!!.setFormat("mp3")
        synthesizer!!.setSampleRate("16000")
        synthesizer!!.setVoice(voice)
        synthesizer!!.setMethod(0)
        synthesizer!!.setSpeechRate(voiceConfig.speechRate)
        synthesizer!!.setPitchRate(voiceConfig.pitchRate)
        synthesizer!!.setEnableSubtitle(false)
        synthesizer!!.setVolume(100)
        val ret = synthesizer!!.start()
        // A negative return means the request never started and no callback will fire, so the
        // latch is released here to keep await from blocking forever.
        if (ret < 0) {
            synthesizer!!.stop()
            waitCountDownLatch.countDown()
        }
        waitCountDownLatch.await()
        if (!isSuccess) {
            // An empty path tells the caller synthesis failed and makes the duration step below
            // fall back.
            outputAudioFile = ""
        }
        Log.e(TAG, "voicePath = $outputAudioFile")

        // 合成失败时使用默认时长 1000ms
        val duration: Int = outputAudioFile.takeIf { it.isNotBlank() }?.let {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(it)
            // The retriever reports duration as a string of milliseconds.
            val durationToLong = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toInt()
            return@let durationToLong
        } ?: 1000
        return VoiceGenerator.Sentence2Mp3Result(index, outputAudioFile, duration)
    }

}
