/*
 * Runs on its own thread and synthesizes a part's non-empty sentences on the device. For the
 * Aliyun channel it fetches a token, submits one task per sentence to a two-thread pool, and then
 * blocks on each future in submission order. Each result's path and duration are written back into
 * the SentenceText at the result's textIndex. An error in one sentence is logged and does not stop
 * the others, and the part is still reported as successful. completeCallback runs in finally on
 * every path, including the early return for an empty token.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice.generator

import android.util.Log

import com.alibaba.idst.util.NlsClient
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.TraceLog
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.SentenceText
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice
import com.cytelix.piaoquanvideoplus.videocreate.voice.VoiceGenerator
import com.cytelix.piaoquanvideoplus.videocreate.voice.generator.impl.AliyunVoiceGeneratorTask

import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * @Description 本地合成语音任务
 */
class LocalVoiceGenerateTask(
    private val createPart: CreatePart,
    private val successCallBack: (createPart: CreatePart, success: Boolean) -> Unit,
    private val completeCallback: () -> Unit
) : Thread() {

    private val TAG = "CreatePartVoiceGenerateTask"

    /**
     * Two threads mean that at most two sentences synthesize at the same time for this part.
     */
    private val mExecutorService = Executors.newFixedThreadPool(2)

    companion object {
        // One client is shared by every task instance and created on first use.
        private val nlsClient by lazy { NlsClient() }
    }

    override fun run() {
        super.run()
        doGenerateCreatePartVoice()
    }

    private fun doGenerateCreatePartVoice() {
        try {
            val futures = mutableListOf<Future<VoiceGenerator.Sentence2Mp3Result>>()
            // Only Aliyun needs a token, and other channels get an empty string. An empty token
            // reports failure and returns from the whole method, before any task is submitted.
            val nlsToken = if (createPart.voiceConfig.channel == Voice.VoiceSynthesizerType.Aliyun.type) {
                val token = Voice.getVoiceToken().token
                token.let {
                    if (it.isEmpty()) {
                        successCallBack(createPart, false)
                        return
                    }else {
                        it
                    }
                }
            }else {
                ""
            }
            // For a channel with no local work, no futures are created, so the method goes
            // straight to reporting success with the sentences unchanged.
            when (createPart.voiceConfig.channel) {
                Voice.VoiceSynthesizerType.Aliyun.type -> {
                    // The index passed is the sentence's position in sentenceTexts. Empty texts
                    // get no task, so for [a, "", c] only indices 0 and 2 are submitted.
                    createPart.sentenceTexts.forEachIndexed { index, sentenceText ->
                        if (sentenceText.text.isNotEmpty()) {
                            val generator = mExecutorService.submit(
                                AliyunVoiceGeneratorTask(
                                    sentenceText.text,
                                    index,
                                    createPart.voiceName,
                                    createPart.voiceConfig,
                                    nlsClient,
                                    nlsToken
                                )
                            )
                            futures.add(generator)
                        }
                    }
                }
                Voice.VoiceSynthesizerType.MicroSoft.type -> {
                    // 该渠道不在本地合成
                }
            }


            //等待任务全部完成
            futures.forEach { task ->
                var voiceResult: VoiceGenerator.Sentence2Mp3Result? = null
                var sentenceText: SentenceText? = null
                try {
                    voiceResult = task.get()
                    // The result's textIndex locates the sentence, and a null textIndex falls back
                    // to 0.
                    sentenceText = createPart.sentenceTexts[voiceResult?.textIndex ?: 0]
                    sentenceText?.voicePath =voiceResult?.voicePath?: ""
                    // A missing duration defaults to 1.
                    sentenceText?.voiceDuration = voiceResult?.voiceDuration ?: 1

                    Log.e(TAG,", voicePath = ${voiceResult?.voicePath} ")
                } catch (e: Throwable) {
                    e.message?.let { LogUtils.e(TAG, it) }
                    sentenceText?.voicePath = ""
                    sentenceText?.voiceDuration = voiceResult?.voiceDuration ?: 1
                }

            }
            // Shutdown runs only on this normal path. After it, isShutDown returns true.
            mExecutorService.shutdown()
            successCallBack(createPart, true)
            TraceLog.e("textInputChangeCheck","part ${createPart.partId}  complete ...")
        } catch (e: Exception) {
            e.printStackTrace()
            // Interruption is detected by comparing the message string, and that case skips the
            // failure report.
            if (e.message == "java.lang.InterruptedException") {
                //线程中断了,后需不需要回调
            } else {
                successCallBack(createPart, false)
            }
            TraceLog.e("textInputChangeCheck","part ${createPart.partId}  fail , message = ${e.message}")
        }finally {
            completeCallback()
        }

    }

    fun isShutDown() : Boolean {
        return mExecutorService.isShutdown
    }

    /**
     * Futures that were cancelled while queued make task.get throw CancellationException, which
     * the per-future catch absorbs. The collection loop therefore continues and still reports
     * success.
     */
    fun stopTask() {
        // Interrupts running sentence tasks and cancels any queued ones.
        mExecutorService.shutdownNow().forEach { (it as? Future<*>)?.cancel(false) }
    }


}
