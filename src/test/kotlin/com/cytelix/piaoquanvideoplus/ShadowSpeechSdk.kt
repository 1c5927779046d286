/*
 * Stands in for the native part of the Microsoft speech SDK (com.microsoft.cognitiveservices.speech, the served
 * client-sdk 1.19.0), whose libraries are built for Android devices only. The SDK's Java classes stay the served ones;
 * robolectric.properties instruments its package, so the native methods not shadowed here (property bags, handle
 * releases) do nothing and report success. These give the handles a config, a synthesizer and a result get from the
 * native side, and the result of a synthesis: this host can't reach the speech service, so every synthesis ends as
 * the SDK reports it then, ResultReason.Canceled with no audio. Registered for all tests in robolectric.properties.
 */
package com.cytelix.piaoquanvideoplus

import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.util.IntRef
import com.microsoft.cognitiveservices.speech.util.SafeHandle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.atomic.AtomicLong

/**
 * One counter for every shadow here: handles start at 1 and never repeat while the class is
 * loaded, and incrementAndGet keeps them distinct across threads.
 */
private val handles = AtomicLong()

/** Hands [set] a new handle; returns the native side's answer: 0, no error. */
private fun newHandle(set: (Long) -> Unit): Long {
    set(handles.incrementAndGet())
    return 0
}

@Implements(className = "com.microsoft.cognitiveservices.speech.SpeechConfig")
class ShadowSpeechConfig {
    companion object {
        /** The class init only loads the native libraries. */
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
        }

        /**
         * key and region are not read; only a new config handle is handed back through the IntRef.
         */
        @JvmStatic
        @Implementation
        fun fromSubscription(config: IntRef, key: String, region: String): Long = newHandle { config.value = it }
    }
}

@Implements(className = "com.microsoft.cognitiveservices.speech.SpeechSynthesizer")
class ShadowSpeechSynthesizer {
    /**
     * Neither the config handle nor the optional audio handle is read; each synthesizer simply
     * gets a new handle.
     */
    @Implementation
    fun createSpeechSynthesizerFromConfig(synthesizer: SafeHandle, config: SafeHandle, audio: SafeHandle?): Long =
        newHandle { synthesizer.value = it }

    /** This host can't reach the speech service: the result is one the SDK reads as canceled. */
    @Implementation
    fun speakSsml(synthesizer: SafeHandle, ssml: String, result: IntRef): Long = newHandle { result.value = it }
}

@Implements(className = "com.microsoft.cognitiveservices.speech.SpeechSynthesisResult")
class ShadowSpeechSynthesisResult {
    /**
     * Every result handle gets the same answer, so every synthesis reads as canceled whatever its
     * SSML. Only the reason is set, and 0 is returned as no error.
     */
    @Implementation
    fun getResultReason(result: SafeHandle, reason: IntRef): Long {
        reason.value = ResultReason.Canceled.ordinal.toLong()
        return 0
    }
}
