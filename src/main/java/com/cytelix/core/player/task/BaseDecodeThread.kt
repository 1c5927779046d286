/*
 * Shared base for decode threads: run() hands control to the subclass's main(), and volatile
 * status fields let control calls from other threads steer that loop. It also supplies feeding one
 * extractor sample into a MediaCodec, microsecond-to-millisecond conversion and the seek-point
 * check.
 */
package com.cytelix.core.player.task

import android.media.MediaCodec
import com.cytelix.core.player.IDeocdeListener
import com.cytelix.core.player.extractor.IExtractor
import java.nio.ByteBuffer

/**
 *  mStatus、mDecodeStatus 涉及到多线程 必须为 volatile
 */
abstract class BaseDecodeThread() : IRunnable {

    var mListener: IDeocdeListener? = null
    var TAG = javaClass.simpleName
    /**
     * Starts non-idle, so a loop that waits while not DECOD_IDLE blocks until something sets idle.
     */
    @Volatile
    var mStatus = DECODING

    @Volatile
    var mDecodeStatus = DECOD_IDLE

    // 裁剪开始时间点 ms
    var mClipStartTime = 0L

    // 裁剪结束时间点 ms
    var mClipEndTime = 0L

    var mSeekStartTime = 0L

    override fun run() {
        main()
    }

    /**
     * Never blocks: with no free input buffer it reads nothing and returns false. A negative read
     * queues an empty end-of-stream buffer and returns true; otherwise the sample goes in with the
     * extractor's timestamp.
     */
    open fun putBufferToDecoder(decoder: MediaCodec, extractor: IExtractor?, inputBuffers: Array<ByteBuffer>): Boolean {
        if (extractor == null) return false
        var end = false;
        // 1 准备填充器
        val inputBufferIndex = decoder.dequeueInputBuffer(0)
        if (inputBufferIndex >= 0) {
            // 2 开始填充
            // 2.1 读取数据
            val inputBuffer = inputBuffers[inputBufferIndex]
            val readSize = extractor.readBuffer(inputBuffer)

            if (readSize < 0) {
                end = true;
                decoder.queueInputBuffer(
                    inputBufferIndex, 0, 0,
                    0, MediaCodec.BUFFER_FLAG_END_OF_STREAM
                );
            } else {
                // 2.2 填充
                decoder.queueInputBuffer(
                    inputBufferIndex, 0, readSize,
                    extractor.getCurrentTimestamp(), 0
                )
            }
        }
        return end;
    }


    open fun setDecodecCallback(listener: IDeocdeListener?) {
        mListener = listener
    }

    /**
     * Truncates, e.g. 1,500,999 µs gives 1500.
     */
    fun getPts(bufferInfo: MediaCodec.BufferInfo): Long {
        return bufferInfo.presentationTimeUs / 1000
    }

    abstract fun main()

    /**
     * True at or after mSeekStartTime, which starts at 0.
     */
    fun isToSeekPoint(pts: Long): Boolean {
        return pts >= mSeekStartTime
    }

    fun clipStart(clipStartTime: Long) {
        mClipStartTime = clipStartTime
    }

    fun clipEnd(clipEndTime: Long) {
        mClipEndTime = clipEndTime
    }

}
