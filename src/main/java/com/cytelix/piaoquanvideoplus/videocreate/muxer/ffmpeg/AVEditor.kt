/*
 * Runs one synchronous ffmpeg command through mobile-ffmpeg that copies a time range of the
 * input's audio to a new file. Format supplies the encoder name passed to -c:a.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.piaoquanvideoplus.bean.AVCmdList

/**
 * 音视频解封装：从视频里取出一段音轨。
 */
object AVEditor {

    enum class Format(val codec: String) {
        MP3("libmp3lame")
    }

    /**
     * 取 input 中 [startMs, endMs) 的音频（endMs 为 0 时取到结尾），按 volume（0..1）输出到 output。
     * @return 0 成功，1 失败
     */
    @JvmStatic
    fun demuxer(input: String, output: String, format: Format, startMs: Int, endMs: Int, volume: Float): Int {
        // -ss placed before -i seeks the input. Milliseconds become seconds, e.g. 1500 becomes
        // 1.5.
        val cmds = AVCmdList().append("-ss").append(startMs / 1000f)
        // -to is added only when endMs is after startMs, so 0 or any earlier value reads to the
        // end.
        if (endMs > startMs) cmds.append("-to").append(endMs / 1000f)
        cmds.append("-i").append(input).append("-vn")
            .append("-af").append("volume=$volume")
            .append("-c:a").append(format.codec)
            .append("-y").append(output)
        // Any non-zero ffmpeg return code collapses into 1.
        return if (FFmpeg.execute(cmds.toTypedArray()) == 0) 0 else 1
    }
}
