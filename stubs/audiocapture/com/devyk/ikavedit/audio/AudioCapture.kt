/*
 * Stand-in for the devyk ikavedit AudioCapture (the library is not served): reads 16-bit PCM from the
 * microphone through android.media.AudioRecord on its own thread and hands each buffer to the listeners.
 */
package com.devyk.ikavedit.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.util.concurrent.CopyOnWriteArrayList

object AudioCapture {

    private const val SAMPLE_RATE = 44100
    private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
    private const val SAMPLE_FORMAT = AudioFormat.ENCODING_PCM_16BIT

    interface OnRecordListener {
        /** channels is the AudioFormat channel mask (CHANNEL_IN_MONO = 16), sampleFormat the PCM encoding */
        fun onStart(sampleRate: Int, channels: Int, sampleFormat: Int)

        /** one buffer of PCM as read (a ShortArray of 16-bit samples) */
        fun <T> onData(data: T)

        fun onRecordComplete() {}
    }

    private val listeners = CopyOnWriteArrayList<OnRecordListener>()
    private var audioRecord: AudioRecord? = null
    private var bufferSize = 0
    @Volatile
    private var recording = false
    private var thread: Thread? = null

    @Synchronized
    fun init() {
        if (audioRecord != null) return
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, SAMPLE_FORMAT).coerceAtLeast(2048)
        audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, SAMPLE_FORMAT, bufferSize)
    }

    fun addRecordListener(listener: OnRecordListener) {
        listeners.addIfAbsent(listener)
    }

    fun isRecording(): Boolean = recording

    @Synchronized
    fun startRecording() {
        val record = audioRecord ?: throw IllegalStateException("AudioCapture.init() was not called")
        if (recording) return
        recording = true
        thread = Thread({
            listeners.forEach { it.onStart(SAMPLE_RATE, CHANNEL_CONFIG, SAMPLE_FORMAT) }
            record.startRecording()
            val buffer = ShortArray(bufferSize / 2)
            val startNanos = System.nanoTime()
            var samples = 0L
            while (recording) {
                val read = record.read(buffer, 0, buffer.size)
                if (read < 0) break
                if (read > 0) {
                    val data = buffer.copyOf(read)
                    listeners.forEach { it.onData(data) }
                    // a microphone gives SAMPLE_RATE samples a second: where read() does not block, wait for them
                    samples += read
                    val aheadMs = samples * 1000 / SAMPLE_RATE - (System.nanoTime() - startNanos) / 1_000_000
                    if (aheadMs > 0) Thread.sleep(aheadMs)
                }
            }
            recording = false
            record.stop()
            listeners.forEach { it.onRecordComplete() }
        }, "AudioCapture")
        thread!!.start()
    }

    fun stopRecording() {
        recording = false
    }
}
