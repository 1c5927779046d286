/*
 * Declares a decoder that runs as a Runnable: its data source, pause, resume and stop, seeking,
 * state queries, and the size, rotation, track, format, duration and current time of the opened
 * media.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.decode

import android.media.MediaFormat

/**
 * 解码器接口：在线程中运行（run），由 BaseDecoder 实现。
 */
interface IDecoder : Runnable {

    fun setDataSource(path: String)

    fun pause()

    fun goOn()

    fun stop()

    fun isDecoding(): Boolean

    fun isSeeking(): Boolean

    fun isStop(): Boolean

    /** 不与时间同步，尽快解码 */
    fun withoutSync(): IDecoder

    fun seekAndPlay(pos: Long): Long

    fun seekTo(pos: Long): Long

    fun getRotationAngle(): Int

    fun getWidth(): Int

    fun getHeight(): Int

    fun getTrack(): Int

    /** 单位 ms */
    fun getDuration(): Long

    /** 单位 ms */
    fun getCurTimeStamp(): Long

    fun getMediaFormat(): MediaFormat?

    fun getFilePath(): String
}
