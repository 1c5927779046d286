/*
 * Carries one decoded chunk of audio or video from decoder to player. The data is buf starting at
 * offset for size bytes, with pts as its timestamp and frame or audio parameters alongside. clone
 * keeps every field but can drop the buffer, giving a metadata-only copy.
 */
package com.cytelix.core.player

import com.cytelix.core.player.task.MediaClipItem

data class DecodeData(
    var mediaType: MediaType = MediaType.AUDIO,
    var buf: ByteArray? = null,
    var offset: Int,
    var size: Int,
    var width: Int = 0,
    var height: Int = 0,
    //目前仅音频：1：单声道  2：双声道
    var channels: Int = 1,
    //目前仅音频：采样率
    var sampleRate: Int = 44100,
    //目前仅音频：每次采样的大小
    var sampleSize: Int = 16,
    var pts: Long,
    var fps: Int = 25,
    var mediaClipItem: MediaClipItem? = null,
    ) {
    fun clone(
        isNeedBbuf: Boolean
    ): DecodeData {
        return DecodeData(
            mediaType,
            if (isNeedBbuf) {
                // The same array reference is passed on, so the clone and the original share one
                // buffer.
                buf
            } else null,
            offset,
            size,
            width,
            height,
            channels,
            sampleRate,
            sampleSize,
            pts,
            fps,
            mediaClipItem,
        )
    }

    /**
     * Leaves out buf, so the log shows only metadata.
     */
    override fun toString(): String {
        return "DecodeData(offset=$offset, size=$size, width=$width, height=$height, channels=$channels, sampleRate=$sampleRate, sampleSize=$sampleSize, pts=$pts, fps=$fps, mediaClipItem=$mediaClipItem) ,mediaType=$mediaType"
    }

}
