/*
 * Decodes one video file onto a Surface, starting from a requested time. The constructor reads the
 * track format from VideoExtractor, takes its frame rate, and configures and starts a MediaCodec
 * decoder that renders to the given surface. seekToAndStartDecode then seeks, flushes, feeds
 * samples and renders only frames at or after the start time, passing each rendered timestamp to a
 * callback that decides when to stop. release is called last to stop and free the decoder and stop
 * the extractor.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint.decode

import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import android.view.Surface

import com.cytelix.piaoquanvideoplus.videocreate.codec.extractor.VideoExtractor

import java.nio.ByteBuffer

class VideoDecode(val path: String, val surface: Surface) {

    /**
     * Stays false in this class, so decoding waits for the requested start time rather than the
     * position the extractor landed on.
     */
    private var isSyncSeekResultTime = false
    private var mExtractorReCreate = false
    private val TAG = "VideoDecode"
    var mExtractor: VideoExtractor = VideoExtractor(path)
    var mCodec: MediaCodec
    private var mInputBuffers: Array<ByteBuffer>? = null
    private var mOutputBuffers: Array<ByteBuffer>? = null
    private var mBufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()

    /**
     * Replaced in init by the track's KEY_FRAME_RATE.
     */
    private var mFrameRate: Int = 25

    val frameRate: Int get() = mFrameRate

    init {
        val format = mExtractor.getFormat()
        val mediaMimeType = format!!.getString(MediaFormat.KEY_MIME)
        mFrameRate = mExtractor.getFormat()!!.getInteger(MediaFormat.KEY_FRAME_RATE)
        mCodec = MediaCodec.createDecoderByType(mediaMimeType)
        // Because a surface is given, frames are shown through releaseOutputBuffer(index, true)
        // instead of being read as bytes.
        mCodec.configure(mExtractor.getFormat(), surface, null, 0)
        mCodec.start()
        // These arrays are indexed by the numbers that dequeueInputBuffer and dequeueOutputBuffer
        // return; the output array is refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
        mInputBuffers = mCodec.inputBuffers
        mOutputBuffers = mCodec.outputBuffers
    }

    fun currentDecodePath() = path

    fun seekToAndStartDecode(startTime: Long, doDraw: (flag: Long) -> Boolean) {
        // startTime is in milliseconds; it goes to the extractor as microseconds and the result
        // comes back as milliseconds.
        var seekResult = mExtractor.seekTo(startTime * 1000L, 0) / 1000
        var realStartTime = if (isSyncSeekResultTime) {
            seekResult
        } else {
            startTime
        }

        // Flushing discards buffers queued or decoded before the seek, so output restarts from the
        // new position.
        mCodec.flush()

        mBufferInfo = MediaCodec.BufferInfo()
        // costTime is both the timer start and a once-only flag: it is set to -1 after the first
        // frame that reaches the start time, so the timing log is written once per call.
        var costTime: Long = System.currentTimeMillis()
        var moveFrameCount: Int = 0
        var inputDone = false
        while (true) {
            // Once end of stream is queued, -1 skips the input block and only output is drained.
            val inputBufIndex = if (inputDone) -1 else mCodec.dequeueInputBuffer(1000)
            if (inputBufIndex >= 0) {
                val dstBuf = mInputBuffers!![inputBufIndex]
                val sampleSize = mExtractor.readBuffer(dstBuf)
                // At end of stream an empty EOS buffer is queued and input stops; pending output
                // is still drained, even if no frame reached the start time.
                if (sampleSize < 0) {
                    Log.e(TAG, "readSampleData size = $sampleSize")
                    mCodec.queueInputBuffer(
                        inputBufIndex,
                        0,
                        0,
                        0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                    inputDone = true
                } else {
                    mCodec.queueInputBuffer(
                        inputBufIndex,
                        0,
                        sampleSize,
                        mExtractor.getCurrentTimestamp(),
                        0
                    )
                }
            }
            val outputBufIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 1000)
            when (outputBufIndex) {
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    mOutputBuffers = mCodec.outputBuffers
                }
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {

                }

                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // The loop retries without blocking. Exit happens only through EOS output or
                    // doDraw returning true.
                    continue
                }
                else -> if (outputBufIndex >= 0) {
                    Log.e(
                        "seekAndDecode",
                        "flag = ${mBufferInfo.flags} , pts = ${mBufferInfo.presentationTimeUs / 1000} , " +
                                "size = ${mBufferInfo.size} , offset = ${mBufferInfo.offset}"
                    )
                    val current = mBufferInfo.presentationTimeUs / 1000
                    // Example with startTime 2000: a frame at 1960000 µs (1960 ms) is discarded
                    // and counted, while one at 2000000 µs is rendered.
                    if (current >= realStartTime) {
                        if (costTime > 0) {
                            val moveT = System.currentTimeMillis() - costTime
                            Log.e(
                                TAG,
                                "seekTo = $startTime"
                                        + " , seekResult = $seekResult"
                                        + " , realStartTime = $realStartTime"
                                        + " , current = ${mBufferInfo.presentationTimeUs / 1000}"
                                        + "moveFrameCount = $moveFrameCount"
                                        + " ,cost = $moveT"
                            )
                            costTime = -1
                        }
                        mCodec.releaseOutputBuffer(outputBufIndex, true)
                        // The frame is rendered first, and doDraw receives its timestamp in
                        // microseconds; returning true ends decoding.
                        if (doDraw(mBufferInfo.presentationTimeUs)) {
                            break
                        }
                    } else {
                        moveFrameCount++
                        mCodec.releaseOutputBuffer(outputBufIndex, false)
                    }
                    // End of stream ends the loop even if doDraw never returned true.
                    if ((mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break
                    }
                }
            }
        }
        mExtractorReCreate = true
    }

    fun release() {
        // The codec is stopped before it is released, and the extractor is stopped after it.
        mCodec.stop()
        mCodec.release()
        mExtractor.stop()
    }
}
