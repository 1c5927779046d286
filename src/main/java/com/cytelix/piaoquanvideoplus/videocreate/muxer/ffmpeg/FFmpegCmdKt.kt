/*
 * Top-level switches for mobile-ffmpeg's global log callback. Opening it sends error and fatal
 * messages to error logging and all others to debug. Closing it clears the callback, and either
 * call replaces any callback that doCmd set.
 */
@file:JvmName("FFmpegCmdKt")

package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Level
import com.cytelix.core.utils.LogUtils

/**
 * 開啟 FFmpeg log
 */
fun openFFmpegLog() {
    Config.enableLogCallback { message ->
        when (message.level) {
            Level.AV_LOG_ERROR,
            Level.AV_LOG_FATAL -> LogUtils.e("FFmpeg", "FFmpeg fixAudio error----- ${message.text}")
            else -> LogUtils.d("FFmpeg", "FFmpeg fixAudio debug----- ${message.text}")
        }
    }
}

fun closeFFmpegLog() {
    Config.enableLogCallback(null)
}
