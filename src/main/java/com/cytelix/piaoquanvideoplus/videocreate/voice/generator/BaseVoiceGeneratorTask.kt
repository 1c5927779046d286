/*
 * Wraps one voice generation step as a Callable so that it can be submitted to an executor. call
 * only delegates to generateVoice, so its declared exceptions come out of Future.get wrapped in
 * ExecutionException.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice.generator

import com.cytelix.piaoquanvideoplus.videocreate.voice.VoiceGenerator

import java.io.IOException
import java.util.concurrent.Callable

/**
 * @Description 合成的任务基类
 */
abstract class BaseVoiceGeneratorTask : Callable<VoiceGenerator.Sentence2Mp3Result> {

    val TAG = "voiceGenerateTask"

    @Throws(IOException::class, InterruptedException::class)
    override fun call(): VoiceGenerator.Sentence2Mp3Result {
        return generateVoice()
    }

    @Throws(IOException::class, InterruptedException::class)
    abstract fun generateVoice(): VoiceGenerator.Sentence2Mp3Result

}
