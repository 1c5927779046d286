/*
 * Decodes the video track at path onto a Surface using MediaCodec, with samples read from a
 * VideoExtractor. The constructor sets the extractor's source, reads the MIME type and frame rate
 * from its format, creates a decoder and calls codecInit to configure and start it.
 * seekToAndStartDecode seeks to the sync sample before the requested time, resets and reconfigures
 * the codec, then loops feeding samples and draining output on the calling thread. It renders
 * frames from the start time on and hands each timestamp to doDraw, returning only after
 * doDraw(-1) on end of stream or past stopTime. release then stops the codec and extractor.
 */
package com.cytelix.core.player.task

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import android.view.Surface

import com.blankj.utilcode.util.LogUtils
import com.cytelix.core.player.extractor.VideoExtractor

import java.nio.ByteBuffer

class VideoDecode(val path: String, val surface: Surface) {
    private val TAG = "VideoDecode"
    private var mExtractorReCreate = false
    var mExtractor = VideoExtractor()
    private var mInputBuffers: Array<ByteBuffer>? = null
    private var mOutputBuffers: Array<ByteBuffer>? = null
    private val isSyncSeekResultTime = false
    private var mBufferInfo = MediaCodec.BufferInfo()
    /**
     * Defaults to 25 but is overwritten in init from the track format's KEY_FRAME_RATE.
     */
    private var mFrameRate = 25
    lateinit var mCodec: MediaCodec

    init {
        // The source must be set before getFormat is read; the `!!` makes a null format throw
        // here, and the codec must exist before codecInit configures it.
        mExtractor.setDataSource(path)
        val mime = mExtractor.getFormat()!!.getString(MediaFormat.KEY_MIME)
        mFrameRate = mExtractor.getFormat()!!.getInteger(MediaFormat.KEY_FRAME_RATE)
        mCodec = MediaCodec.createDecoderByType(mime)
        codecInit()
    }

    fun currentDecodePath(): String {
        return path
    }

    /**
     * Cleared by every codecInit and set by release; release only stops and frees anything while
     * it is false.
     */
    private var isExit = false

    /**
     * 标头加载
     */
    private fun codecInit() {
        val format = mExtractor.getFormat()
        // Passing the surface sends decoded frames straight to it, so output buffers are only
        // released with a render flag and never read; flags 0 configures a decoder.
        mCodec.configure(format, surface, null, 0)
        mCodec.start()
        // Indices returned by dequeueInputBuffer and dequeueOutputBuffer index into these arrays,
        // so they are fetched again after each start.
        mInputBuffers = mCodec.inputBuffers
        mOutputBuffers = mCodec.outputBuffers
        isExit = false
    }

    fun getFrameRate(): Int {
        return mFrameRate
    }

    /**
     * 开始解码
     * startTime 单位是ms
     */
    fun seekToAndStartDecode(
        startTime: Long,
        stopTime: Long? = Long.MAX_VALUE,
        doDraw: (Long) -> Boolean
    ) {
        LogUtils.d(TAG, "seekToAndStartDecode=$startTime - $stopTime")
        // Extractor times are in microseconds. For example, startTime 5000 ms seeks to 5,000,000
        // µs; with a sync sample at 4,800,000 µs, seekResult is 4800 ms.
        val seekResult = mExtractor.seekTo(startTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC) / 1000
        // With the flag false this is startTime. In the example above, frames from 4800 to 4999 ms
        // are decoded only so that later frames can be built from them.
        val realStartTime = if (isSyncSeekResultTime) seekResult else startTime
        //清空之前解码的数据
        mCodec.reset()
        //重新加载一下标头数据
        codecInit()
        // The reset above returns the codec to its uninitialized state and drops buffers from any
        // earlier run, which is why codecInit configures and starts it again before any dequeue.
        mBufferInfo = MediaCodec.BufferInfo()
        // Holds the seek start so that the cost to the first shown frame is logged once; it is set
        // to -1 after that.
        var time = System.currentTimeMillis()
        var moveFrameCount = 0
        while (true) {
            //等待时间，0->不等待，-1->一直等，其他->微秒
            val inputIndex = mCodec.dequeueInputBuffer(1000)
            if (inputIndex >= 0) {
                val buffer = mInputBuffers!![inputIndex]
                val sampleSize = mExtractor.readBuffer(buffer)
                // A negative size means the extractor has no samples left; an empty end-of-stream
                // buffer lets the decoder flush the frames it still holds.
                if (sampleSize < 0) {
                    //如果已经没有可读取的帧，则通知解码器解码帧
                    mCodec.queueInputBuffer(
                        inputIndex,
                        0,
                        0,
                        0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                } else {
                    //把解析出来的帧交给解码器
                    mCodec.queueInputBuffer(
                        inputIndex,
                        0,
                        sampleSize,
                        mExtractor.getCurrentTimestamp(),
                        0
                    )
                }
            }
            var outputIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 1000)
            // When the output buffer set changes, the array is fetched again so that later indices
            // stay valid.
            if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                mOutputBuffers = mCodec.outputBuffers
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Subsequent data will conform to new format.
                // can ignore for this
            } else {
                // loop to render video
                outputLoop@ while (outputIndex >= 0) {
                    // current is in milliseconds, the same unit as startTime and stopTime; a null
                    // stopTime means no upper limit.
                    val current = mBufferInfo.presentationTimeUs / 1000
                    Log.e(
                        TAG, "seekAndDecode flag = ${mBufferInfo.flags} , pts = ${mBufferInfo
                            .presentationTimeUs / 1000} , size = ${mBufferInfo
                            .size} , offset = ${mBufferInfo.offset}"
                    )
                    // 流结束或超过结束时间
                    if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || current
                        > stopTime ?: Long.MAX_VALUE
                    ) {
                        // Ends the whole method: doDraw(-1) tells the caller that decoding
                        // finished or passed stopTime.
                        Log.d(TAG, "------全部解码完成----")
                        doDraw(-1)
                        return
                    }
                    //跳过早于起始时间的帧
                    if (current < realStartTime) {
                        // Frames before the start time are released without rendering, so nothing
                        // from the sync point up to the start shows on the surface.
                        moveFrameCount++
                        mCodec.releaseOutputBuffer(outputIndex, false)
                        outputIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 1000)
                        continue@outputLoop
                    }
                    // Runs only for the first frame that is shown after the seek.
                    if (time > 0) {
                        val cost = System.currentTimeMillis() - time
                        Log.e(
                            TAG, "seekTo = $startTime , seekResult = $seekResult , realStartTime = $realStartTime , " +
                                    "current = ${mBufferInfo.presentationTimeUs / 1000}" +
                                    "moveFrameCount = $moveFrameCount " +
                                    ",cost = $cost"
                        )
                        time = -1L
                    }

                    if (mBufferInfo.presentationTimeUs >= 18925000) {
                        LogUtils.d("")
                    }
                    if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || current
                        > stopTime ?: Long.MAX_VALUE
                    ) {
                        Log.d(TAG, "------全部解码完成----")
                        doDraw(-1)
                        return
                    }
                    //解码完成,开始判断是否展示的
                    mCodec.releaseOutputBuffer(outputIndex, true)
                    //此处开始判断是否需要画该帧
                    if (doDraw(mBufferInfo.presentationTimeUs)) {
                        break
                    }
                    outputIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 1000)
                }
            }
        }

    }

    /**
     * 释放解码器与解复用器
     */
    fun release() {
        try {
            // Any exception from stopping is caught and printed, so release does not throw.
            if (!isExit) {
                mCodec.stop()
                mCodec.release()
                mExtractor.stop()
                isExit = true
                LogUtils.e(TAG, "强制退出: VideoDecodec")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            com.cytelix.core.utils.LogUtils.e(TAG, "强制退出:$Unit")
        }
    }
}
