/*
 * Decodes one clip's audio track on its own thread and hands 16-bit PCM chunks to the listener.
 * start() opens the clip through AudioExtractor, reads channel count and sample rate from its
 * format, sizes a buffer and starts a MediaCodec decoder. main() then loops: it feeds compressed
 * samples in with putBufferToDecoder and drains decoded output to onDecodeData. Control calls from
 * other threads (pause, resume, seekTo, stop, release) change mStatus under mLock and notify it,
 * and the loop waits on mLock whenever the status is not DECOD_IDLE. start() must run before
 * main(), which dereferences the decoder and extractor without checks.
 */
package com.cytelix.core.player.task

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import com.cytelix.core.player.DecodeData
import com.cytelix.core.player.IDeocdeListener
import com.cytelix.core.player.MediaType
import com.cytelix.core.player.extractor.AudioExtractor
import java.io.IOException
import java.nio.ByteBuffer

class AudioDecodeThread(var item: MediaClipItem) : BaseDecodeThread() {

    // 音频
    private var mAudioCodec: MediaCodec? = null
    private var mAudioFormat: MediaFormat? = null
    var mLock: Any = Object()
    private var mAudioInputBufferSize: Int = 0
    private var mSeekFlushed = false
    private var mAudioPlayer: AudioTrack? = null
    private var mAudioExtractor: AudioExtractor? = AudioExtractor()

    private val default_audio_channels = 1
    private val default_audio_sample_rate = 44100

    val TIME_OUT = 1000L

    private var audioChannels = default_audio_channels
    private var audioSampleRate = default_audio_sample_rate

    /**
     * Builds the AudioTrack lazily from the channel count, sample rate and buffer size that start
     * computes, so it belongs after start; any channel count other than 1 opens as stereo.
     */
    fun getAudioPlayer(): AudioTrack? {
        if (mAudioPlayer == null) {
            mAudioPlayer = AudioTrack(
                AudioManager.STREAM_MUSIC,
                audioSampleRate,
                if (audioChannels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, mAudioInputBufferSize, AudioTrack.MODE_STREAM
            )
        }
        return mAudioPlayer
    }

    override fun start() {
        // 音频
        synchronized(mLock) {
            // Idle is the running state here, so main decodes without first waiting for resume.
            mStatus = DECOD_IDLE
            try {
                Log.d(TAG, "start=" + item)
                // The item's file feeds the extractor and gives the format; decoding ends at the
                // item's end time.
                item.path?.let { mAudioExtractor?.setDataSource(it) }
                mAudioFormat = mAudioExtractor?.getFormat()
                mClipEndTime = item.endTime
                // 音频
                if (mAudioFormat != null && mAudioFormat!!.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    audioChannels = mAudioFormat!!.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                }
                if (mAudioFormat != null && mAudioFormat!!.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    audioSampleRate = mAudioFormat!!.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                }

                Log.d(TAG, "audioChannels=$audioChannels audioSampleRate=$audioSampleRate")

                val minBufferSize = AudioTrack.getMinBufferSize(
                    audioSampleRate,
                    if (audioChannels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT
                )
                // 给 AudioTrack 设置较大的缓冲区，保证即使 DAC 没有读取数据， AudioTrack 也能缓存一些语音帧，从而减轻 DAC 满载负担。
                mAudioInputBufferSize = if (minBufferSize > 0) minBufferSize * 4 else minBufferSize * 10
                // Rounds down to whole frames of channels × 2 bytes; for example 6 channels and a
                // minimum of 1000 give 4000, and 4000 / 12 × 12 = 3996.
                mAudioInputBufferSize = mAudioInputBufferSize / (audioChannels * 2) * (audioChannels * 2)
                // Configuring with no surface, no crypto and flag 0 sets the codec up as a decoder
                // for the format's MIME type; an IOException goes to the listener as an audio
                // error instead of being thrown.
                mAudioCodec =
                    MediaCodec.createDecoderByType(mAudioFormat?.getString(MediaFormat.KEY_MIME))
                mAudioCodec?.configure(mAudioFormat, null, null, 0)
                mAudioCodec?.start()
            } catch (e: IOException) {
                e.printStackTrace()
                mListener?.onDecodeError(MediaType.AUDIO, e)
            }
        }
    }

    override fun stop() {
        synchronized(mLock) {
            Log.d(TAG, "stop")
            // Only the player stops; the decoder keeps its state, and main does not exit on this
            // status but waits on mLock.
            mStatus = DECODE_RELEASE
            mAudioPlayer?.stop()
        }
    }

    override fun release() {
        synchronized(mLock) {
            Log.d(TAG, "release")
            // Status 4 is the value main returns on; the woken loop can only re-enter after this
            // block, when the decoder is already released, and then it returns at the status
            // check.
            mStatus = 4
            (mLock as Object).notifyAll()
            mAudioCodec?.stop()
            mAudioCodec?.release()
            mAudioExtractor?.stop()
            mAudioPlayer?.release()
        }
    }

    override fun pause() {
        synchronized(mLock) {
            Log.d(TAG, "pause")
            // Storing DECODING, a non-idle status, parks the loop in wait until resume or seekTo
            // notifies it.
            mStatus = DECODING
            mAudioPlayer?.pause()
        }
    }

    override fun seekTo(ms: Long) {
        synchronized(mLock) {
            mStatus = DECODING
            // The extractor moves and the decoder flush drops the buffers it held; mSeekFlushed
            // tells main to feed input again even if it had reached end of stream.
            mSeekStartTime = ms
            mAudioExtractor?.seek(ms)
            mAudioCodec?.flush()
            mSeekFlushed = true
            (mLock as Object).notifyAll()
        }
    }

    override fun resume() {
        synchronized(mLock) {
            Log.d(TAG, "resume")
            mStatus = DECOD_IDLE
            (mLock as Object).notifyAll()
        }
    }

    override fun main() {
        // 音频
        val frameSize = (mAudioCodec?.outputBuffers as Array<ByteBuffer>)[0].capacity()
        var bytes = ByteArray(if (frameSize <= 0) mAudioInputBufferSize else frameSize)
        val info = MediaCodec.BufferInfo()


        // 音频
        var sampleInputBuffers: Array<ByteBuffer> = mAudioCodec!!.inputBuffers

        var sampleOutputBuffers: Array<ByteBuffer> = mAudioCodec!!.outputBuffers

        // Once set, no more input is queued until a seek clears it.
        var audioInputEnd = false

        while (!Thread.interrupted()) {
            synchronized(mLock) {
                // 退出音频解码线程
                if (mStatus == 4) {
                    Log.d(TAG, "退出解码线程")
                    return
                }
                // 解码器进入等待锁
                if (mStatus != DECOD_IDLE) {
                    try {
                        (mLock as Object).wait()
                        if (mStatus == 4) {
                            return
                        }
                    } catch (e: Throwable) {
                        Log.e(TAG, e.message)
                        return
                    }
                }
                if (mAudioCodec == null) {
                    return
                }
                if (mSeekFlushed) {
                    mSeekFlushed = false
                    audioInputEnd = false
                }

                try {
                    // 音频
                    if (!audioInputEnd) {
                        audioInputEnd = putBufferToDecoder(mAudioCodec!!, mAudioExtractor!!, sampleInputBuffers)
                    }
                    // Waits up to 10 ms for an output buffer; the INFO codes are negative, so only
                    // the else branch handles real buffer indices.
                    var i = mAudioCodec!!.dequeueOutputBuffer(info, 10000L)
                    when (i) {
                        MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                            sampleOutputBuffers = mAudioCodec!!.outputBuffers
                            Log.v(TAG, "output buffers changed")
                        }
                        MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                            // A format change is reported as a start event with an empty
                            // DecodeData.
                            mListener?.onDecodeStart(DecodeData(mediaType = MediaType.AUDIO, offset = 0, size = 0, pts = 0))
                            Log.v(TAG, "format changed")
                        }
                        MediaCodec.INFO_TRY_AGAIN_LATER -> {
                            Log.v(TAG, "超时")
                        }
                        else -> {
                            // Drains every buffer that becomes ready within TIME_OUT before
                            // releasing mLock, so control calls wait for the whole drain.
                            while (i >= 0) {
                                // A frame before the seek target is dropped and the rest of this
                                // pass skipped; the next pass feeds more input and dequeues again.
                                if (!isToSeekPoint(info.presentationTimeUs)) {
                                    Log.d(
                                        TAG,
                                        "isToSeekPoint seekTo=" + mSeekStartTime + " pts=" + getPts(
                                            info
                                        )
                                    )
                                    mAudioCodec?.releaseOutputBuffer(i, false)
                                    return@synchronized
                                }

                                // With mClipEndTime 5000, a pts of 5,001,000 µs gives 5001 and
                                // ends the thread here without onDecodeComplete; exactly 5,000,000
                                // µs gives 5000 and reaches the completion call below when the
                                // buffer has data.
                                if (info.presentationTimeUs / 1000 > mClipEndTime) {
                                    Log.d(
                                        TAG,
                                        "mClipEndTime exit =" + mClipEndTime + " pts=" + getPts(info)
                                    )
                                    return
                                }

                                val buffer = sampleOutputBuffers[i]

                                if (info.size > 0) {

                                    if (bytes.size < info.size) {
                                        bytes = ByteArray(info.size)
                                    }

                                    // Hitting the end time exactly fires onDecodeComplete and ends
                                    // the thread without sending this chunk.
                                    if (info.presentationTimeUs / 1000 >= mClipEndTime) {
                                        mListener?.onDecodeComplete(MediaType.AUDIO)
                                        Log.d(
                                            TAG,
                                            "解码完成 达到结束点 curPts=" + info.presentationTimeUs / 1000 + " mClipEndTime=" + mClipEndTime
                                        )
                                        return
                                    }

                                    // End of stream on a buffer with data ends the thread before
                                    // that data is copied.
                                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                        Log.v(TAG, "buffer stream end")
                                        return
                                    }

                                    // Copies into the reused array, so a listener that keeps buf
                                    // sees it overwritten by the next chunk.
                                    buffer.position(0)
                                    buffer[bytes, 0, info.size]

                                    mListener?.onDecodeData(
                                        DecodeData(
                                            buf = bytes,
                                            offset = 0,
                                            size = info.size,
                                            pts = getPts(info),
                                            channels = audioChannels,
                                            sampleRate = audioSampleRate
                                        )
                                    )

                                    Log.d(TAG, "音频解码时间戳=" + getPts(info))

                                    mAudioCodec?.releaseOutputBuffer(i, false)
                                    buffer.clear()
                                } else {
                                    // An empty buffer is just handed back, but its end-of-stream
                                    // flag still ends the thread.
                                    mAudioCodec?.releaseOutputBuffer(i, false)
                                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                        Log.v(TAG, "buffer stream end")
                                        return
                                    }
                                }
                                i = mAudioCodec!!.dequeueOutputBuffer(info, TIME_OUT)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    e.let {
                        mListener?.onDecodeError(MediaType.AUDIO, it)
                        Log.d(TAG, "音频解码 onFailure error=${it.message}")
                    }
                    return
                }
            }

        }
        // Reached only through interruption; every return above skips this completion call.
        Log.d(TAG, "------AUDIO 线程释放----")
        mListener?.onDecodeComplete(MediaType.AUDIO)
    }

}
