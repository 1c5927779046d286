/*
 * Callers read samples in sequence: readBuffer fills a ByteBuffer and returns an int, the
 * timestamp and flag describe the current sample, and advance moves on.
 */
package com.cytelix.core.player.extractor

import android.media.MediaFormat
import java.nio.ByteBuffer

/**
 *
　　* @Description: 音视频提取器接口
　　*
　　*/
interface IExtractor {
    fun getFormat(): MediaFormat?

    fun advance(): Boolean

    fun readBuffer(byteBuffer: ByteBuffer): Int

    fun getCurrentTimestamp(): Long

    fun getSampleFlag(): Int

    fun seek(pos: Long): Long

    fun seekTo(pos: Long, mode: Int): Long

    fun setStartPos(pos: Long)
    fun stop()

}
