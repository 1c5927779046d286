package com.cytelix.piaoquanvideoplus.videocreate.voice

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * Plays 16 kHz 16 bit mono PCM as it is streamed in (setAudioData); isFinishSend(true) marks the
 * end of input, after which the player ends by itself once the queue is drained.
 */
class PCMAudioPlayer(private val sampleRate: Int = 16000) {

    private val queue = LinkedBlockingQueue<ByteArray>()
    private var callback: PCMAudioPlayerCallback? = null
    private var audioTrack: AudioTrack? = null

    @Volatile
    private var playing = false

    @Volatile
    private var finishSend = false

    fun setAudioPlayerCallback(callback: PCMAudioPlayerCallback) {
        this.callback = callback
    }

    fun setAudioData(data: ByteArray) {
        queue.offer(data)
    }

    fun isFinishSend(finish: Boolean) {
        finishSend = finish
    }

    fun play() {
        if (playing) return
        playing = true
        val minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val track = AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT, minSize.coerceAtLeast(2048), AudioTrack.MODE_STREAM)
        audioTrack = track
        track.play()
        callback?.playStart()
        thread {
            while (playing) {
                val data = queue.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS)
                if (data != null) {
                    track.write(data, 0, data.size)
                } else if (finishSend) {
                    break
                }
            }
            val wasPlaying = playing
            playing = false
            if (wasPlaying) callback?.playOver()
        }
    }

    /** The input channel is closed: the rest of the queue still plays. */
    fun onComplete() {
        finishSend = true
    }

    fun stop() {
        playing = false
        queue.clear()
        audioTrack?.let {
            try { it.stop() } catch (e: IllegalStateException) { }
        }
    }

    fun release() {
        audioTrack?.release()
        audioTrack = null
    }
}
