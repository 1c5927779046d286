/*
 * Contract for a muxing sink. Tracks are registered by format and target index, samples are
 * written per track, and the sink is then stopped and released.
 */
package com.cytelix.core.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

interface MediaTarget {
    fun getOutputFilePath(): String
    fun addTrack(mediaFormat: MediaFormat, targetTrack: Int): Int
    fun writeSampleData(targetTrack: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo)
    fun release()
    fun stop()

}
