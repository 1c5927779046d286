/*
 * Decodes the video track of one file onto a Surface it is given and calls back once per decoded
 * frame so the caller can draw and encode it. The constructor opens a VideoExtractor and reads the
 * MIME type and frame rate from its format. It then creates, configures and starts a decoder for
 * that type. startDecode runs a blocking loop: it feeds extractor samples in, pulls decoded
 * buffers out and renders them to the surface. mReplay starts true, so the first pass seeks to
 * startTime and reconfigures the codec. The same path restarts playback after endTime or end of
 * stream. startDecode's finally block releases the codec and extractor, so an instance decodes
 * only once.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import android.view.Surface

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.videocreate.codec.extractor.VideoExtractor

import java.io.IOException
import java.nio.ByteBuffer

class VideoDecoderHelper @Throws(IOException::class) constructor(val path: String, val surface: Surface) {

    val TAG = VideoDecoderHelper::class.java.simpleName
    /**
     * Assigned first thing in init, before anything reads it.
     */
    lateinit var mExtractor: VideoExtractor
    var mCodec: MediaCodec
    /**
     * Filled by every dequeueOutputBuffer call and read for pts, size and flags. seekAndReplay
     * replaces it with a fresh instance.
     */
    private var mBufferInfo = MediaCodec.BufferInfo()
    private var mInputBuffers: Array<ByteBuffer>? = null
    private var mOutputBuffers: Array<ByteBuffer>? = null

    private var mIsEOS: Boolean = false         //标识是否从提取器中读取到了数据结束标志
    /**
     * Stays at Constants.AVMUXER_FPS when the format has no KEY_FRAME_RATE, because getInteger
     * then throws and init only logs it.
     */
    private var mFrameRate: Int = Constants.AVMUXER_FPS    //视频帧率

    /**
     * Decides whether reaching endTime or the end-of-stream flag restarts from startTime or ends
     * startDecode.
     */
    private var mAutoPlay: Boolean = false
    /**
     * Starts true so the first loop pass seeks to startTime before any input is queued.
     */
    private var mReplay = true
    /**
     * Both values are milliseconds, the scale of getCurrentFrameTime. endTime 0 disables the end
     * cut, because the check needs endTime in 1..current.
     */
    var startTime: Long = 0
    var endTime: Long = 0

    init {
        mExtractor = VideoExtractor(path)
        val videoType = mExtractor.getFormat()!!.getString(MediaFormat.KEY_MIME);
        try {
            mFrameRate = mExtractor.getFormat()!!.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (e: Exception) {
            LogUtils.e(TAG, "mExtractor.getFormat()!!.getInteger(MediaFormat.KEY_FRAME_RATE) " + e.message)
        }

        Log.e(TAG, "type = " + videoType + " , frameRate = " + mFrameRate + " path" + path)

        // The decoder is picked by the track's MIME type. A type with no decoder throws out of the
        // constructor.
        mCodec = MediaCodec.createDecoderByType(videoType);
        codecInit()
    }

    fun getFrameRate() = mFrameRate

    fun setAutoReplay(autoReplay: Boolean) {
        mAutoPlay = autoReplay
    }

    private fun codecInit() {
        val format = mExtractor.getFormat()
        LogUtils.d(TAG, "format:" + format)
        // Configuring with the surface makes releaseOutputBuffer(index, true) show frames there
        // instead of handing back bytes.
        mCodec.configure(format, surface, null, 0)
        mCodec.start()
        // The arrays are fetched after start. pushBufferToDecoder indexes mInputBuffers with the
        // index the codec returns.
        mInputBuffers = mCodec.inputBuffers
        mOutputBuffers = mCodec.outputBuffers
    }

    /**
     * Seeks the extractor to startTime converted to microseconds. reset() returns the codec to the
     * uninitialized state, which configure needs, and clears any end of stream. The flags and
     * buffer info are then cleared so the loop feeds input again.
     */
    private fun seekAndReplay() {
        mExtractor.seek(startTime * 1000)
        mCodec.reset()
        codecInit()
        mIsEOS = false
        mReplay = false
        mBufferInfo = MediaCodec.BufferInfo()
    }

    /**
     * presentationTimeUs divided down to milliseconds; for example 2,540,000 µs gives 2540.
     */
    private fun getCurrentFrameTime() = mBufferInfo.presentationTimeUs / 1000

    /**
     * doDraw gets the frame pts in microseconds and returns true to stop. The call blocks until a
     * stop, a cap or an exception, and always ends in release().
     */
    fun startDecode(doDraw: (pts: Long) -> Boolean) {
        Log.e(TAG, "startDecode , autoPlay = $mAutoPlay")
        // Counts restarts caused by end of stream with no output; after 100 the loop exits.
        var autoCount = 0;
        try {
            while (true) {
                if (mReplay) {
                    seekAndReplay()
                }
                if (!mIsEOS) {
                    mIsEOS = pushBufferToDecoder()
                }

                var outputBufferIndex = pullBufferFromDecoder()

                // After the first poll, up to 10 more polls of 1000 µs each, so one pass waits
                // about 11 ms at most for a decoded frame.
                var emptyCount = 10
                while (outputBufferIndex < 0) {
                    outputBufferIndex = pullBufferFromDecoder()
                    emptyCount--
                    if(emptyCount <= 0){
                        break;
                    }
                }

                Log.e(TAG, "mIsEOS = $mIsEOS , index = $outputBufferIndex")

                // No frame after end of input triggers a restart whatever mAutoPlay is, up to the
                // autoCount cap. Before end of input the loop just feeds more samples.
                if (outputBufferIndex < 0) {
                    if (mIsEOS) {
                        if (autoCount < 100) {
                            autoCount++;
                            mReplay = true
                        } else {
                            break
                        }
                    }
                }
                LogUtils.d(TAG, "index=$outputBufferIndex")
                var endEncode = false;
                if (outputBufferIndex >= 0) {
                    //dropped frame
                    if (getCurrentFrameTime() < startTime) {
                        mCodec.releaseOutputBuffer(outputBufferIndex, false)
                    } else {
                        //解码输出
                        if (mBufferInfo.size > 0) {
                            // doDraw runs before this buffer is released to the surface. A true
                            // result stops decoding right after the release.
                            endEncode = doDraw(mBufferInfo.presentationTimeUs)
                            Log.e(TAG, "endEncode = $endEncode , encode buffer.info size = ${mBufferInfo.size}  , pts = ${mBufferInfo.presentationTimeUs} , flags = ${mBufferInfo.flags}")
                            mCodec.releaseOutputBuffer(outputBufferIndex, true)
                            if (endEncode) {
                                break
                            }
                        } else {
                            mCodec.releaseOutputBuffer(outputBufferIndex, true)
                        }
                    }

                    Log.e(TAG, "end? = ${mBufferInfo.flags}")

                    // Example: endTime 5000 and a frame at 5020 ms match 1..5020. The loop replays
                    // when mAutoPlay is set; otherwise it stops.
                    if (endTime in 1..getCurrentFrameTime()) {
                        Log.e(TAG, "play  endtime = $endTime , currentTime = ${getCurrentFrameTime()} , autoPlay = $mAutoPlay")
                        mReplay = true
                        if (!mAutoPlay) {
                            break
                        } else {
                            continue
                        }
                    }
                    // Compares the whole flags value, so only a buffer whose flags are exactly
                    // BUFFER_FLAG_END_OF_STREAM ends or restarts playback here.
                    if(mBufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM){
                        Log.e(TAG, "play auto complete , autoPlay = $mAutoPlay")
                        mReplay = true
                        if (!mAutoPlay) {
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.message?.let { Log.e(TAG, it) }
            e.printStackTrace()
        } finally {
            release()
        }
    }

    /**
     * Waits up to 1000 µs for an input slot. It returns true only when the extractor has no more
     * samples and an empty end-of-stream buffer was queued. When no slot is free it returns false
     * and the next pass retries.
     */
    private fun pushBufferToDecoder(): Boolean {
        var inputBufferIndex = mCodec.dequeueInputBuffer(1000)
        var isEndOfStream = false
        if (inputBufferIndex >= 0) {
            val inputBuffer = mInputBuffers!![inputBufferIndex]
            val sampleSize = mExtractor.readBuffer(inputBuffer)
            if (sampleSize < 0) {
                //If the end of the stream is reached, a buffer with BUFFER_FLAG_END_OF_STREAM flag should be queued.
                mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                isEndOfStream = true
            } else {
                mCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize, mExtractor.getCurrentTimestamp(), 0)
            }
        }
        return isEndOfStream
    }

    /**
     * Maps every informational code to -1 so callers only see real buffer indexes. The
     * buffers-changed case refreshes mOutputBuffers first.
     */
    private fun pullBufferFromDecoder(): Int {
        var outputBufferIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 1000)
        LogUtils.d(TAG, "pullBufferFromDecoder  $outputBufferIndex")
        when (outputBufferIndex) {
            MediaCodec.INFO_TRY_AGAIN_LATER -> {
                outputBufferIndex = -1
            }
            MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                outputBufferIndex = -1
                mOutputBuffers = mCodec.outputBuffers
            }
            MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                outputBufferIndex = -1
            }
            else -> {
            }
        }
        return outputBufferIndex
    }

    /**
     * Exceptions are logged and dropped, so a second call after the codec is already released
     * (VideoMuxer.release can call it) has no further effect.
     */
    fun release(){
        try {
            Log.i(TAG, "解码停止，释放解码器")
            mIsEOS = false
            mExtractor.stop()
            mCodec.stop()
            mCodec.release()
        }catch (e : Exception){
            LogUtils.d(TAG, "release  $e")
        }
    }
}
