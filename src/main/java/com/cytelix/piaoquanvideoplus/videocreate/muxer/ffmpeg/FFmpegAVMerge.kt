package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.bean.AVCmdList

class FFmpegAVMerge : FFmpegCmd() {
    override fun cmd(inputPath: String, outputPath: String): String {
        return ""
    }

    /**
     * Takes video from vInputPath (input 0) and audio from aInputPath (input 1), copying both
     * streams without re-encoding.
     */
    override fun cmds(aInputPath: String, vInputPath: String, outputPath: String): Array<String?>? {
        // The -t limit is the video duration divided by 1,000,000, at least 2; e.g. 1,500,000
        // gives 1, raised to 2.
        val commands = AVCmdList()
        commands.append("-i").append(vInputPath)
            .append("-i").append(aInputPath)
            .append("-map").append("0:v")
            .append("-map").append("1:a")
            .append("-c:v").append("copy")
            .append("-c:a").append("copy").append("-t")
            .append(Math.max(2L, VideoUitls.getDuration(vInputPath) / 1000000).toString())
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
