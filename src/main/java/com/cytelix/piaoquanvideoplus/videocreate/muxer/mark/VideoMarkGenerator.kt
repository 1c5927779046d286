/*
 * Makes a copy of a finished video with a TAIL_SECONDS tail and saves it to the album on a child
 * thread. addTail runs ffmpeg synchronously: tpad clones the last video frame for the tail, and
 * apad pads the audio with silence of the same length so both streams end together. An empty
 * return value marks failure, so startAddWatermarkAndTail saves nothing in that case.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.mark

import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.bean.AVCmdList
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import java.io.File

/**
 * 合成完成后生成带片尾的视频并存入相册（原视频不变，仍用于发布）。
 */
object VideoMarkGenerator {
    private const val TAG = "VideoMarkGenerator"

    /** 片尾时长，秒：停留在最后一帧，音频补静音 */
    private const val TAIL_SECONDS = 1

    fun startAddWatermarkAndTail(videoPath: String) {
        ThreadUtils.runChildThread {
            val output = addTail(videoPath)
            if (output.isNotEmpty()) CreateUtil.saveVideoToAlbum(output)
        }
    }

    /**
     * @return 带片尾的视频路径，失败为空串
     */
    fun addTail(videoPath: String): String {
        // The current-millisecond prefix gives each call its own file in the muxer output
        // directory.
        val output = FileUtils.getCreateVideoMuxerOutputDir() + File.separator + System.currentTimeMillis() + "_mark.mp4"
        val cmds = AVCmdList().append("-i").append(videoPath)
            .append("-vf").append("tpad=stop_mode=clone:stop_duration=$TAIL_SECONDS")
            .append("-af").append("apad=pad_dur=$TAIL_SECONDS")
            .append("-y").append(output)
        val rc = FFmpeg.execute(cmds.toTypedArray())
        LogUtils.d(TAG, "$cmds , rc = $rc")
        // The command and return code are logged above, so a failure can be traced even though
        // callers only see an empty string.
        return if (rc == 0) output else ""
    }
}
