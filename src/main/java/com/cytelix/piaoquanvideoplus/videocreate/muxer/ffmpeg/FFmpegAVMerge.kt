/*
 * Builds an ffmpeg argument array that joins the video stream of one file with the audio stream of
 * another, copying both without re-encoding and overwriting the output. The string form returns
 * empty and hasCmds returns true.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.bean.AVCmdList
import java.util.Locale

class FFmpegAVMerge : FFmpegCmd() {
    override fun cmd(inputPath: String, outputPath: String): String {
        return ""
    }

    override fun cmds(aInputPath: String, vInputPath: String, outputPath: String): Array<String?>? {
        // The -t limit is the video duration (us) in seconds with its fraction, at least 2; e.g.
        // 6,768,000 gives 6.768, 1,500,000 is raised to 2.
        val commands = AVCmdList()
        // The video path is input 0 and the audio path is input 1, so the maps pick video from the
        // first input and audio from the second, whatever their argument names.
        commands.append("-i").append(vInputPath)
            .append("-i").append(aInputPath)
            .append("-map").append("0:v")
            .append("-map").append("1:a")
            .append("-c:v").append("copy")
            .append("-c:a").append("copy").append("-t")
            .append(String.format(Locale.US, "%.3f", Math.max(2000000L, VideoUitls.getDuration(vInputPath)) / 1000000.0))
            .append("-y").append(outputPath)
        return commands.toTypedArray()
    }

    override fun hasCmds(): Boolean {
        return true
    }

    override fun action(): String? {
        return "aac_h264_merge"
    }

    override fun progressName(): String? {
        return "音频视频合并中..."
    }
}
