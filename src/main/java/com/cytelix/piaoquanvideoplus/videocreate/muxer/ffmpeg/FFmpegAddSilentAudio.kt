/*
 * Builds one command string that adds a generated silent AAC track to the video, copying the video
 * stream and stopping at the shorter input.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

class FFmpegAddSilentAudio : FFmpegCmd() {
    override fun cmd(inputPath: String, outputPath: String): String {
        return "-i $inputPath -f lavfi -i anullsrc -c:v copy -c:a aac -shortest $outputPath"
    }

    override fun action(): String? {
        return "_AddAudio"
    }


    override fun progressName(): String? {
        return "添加音轨"
    }
}
