/*
 * Raises audio loudness by a set number of decibels with ffmpeg's volume filter. The output is
 * named after the input with "_Enlarge" appended.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

/**
 *
 *      增强音频响度
 *      ffmpeg -i record.mp3 -af volume=3dB -y record_v.mp3 //响度增强 3db
 *
 */
class FFmpegEnlargeAudio : FFmpegCmd() {

    private var enlargeDB = 0F

    fun setEnlargeDB(db: Float) {
        enlargeDB = db
    }

    override fun cmd(inputPath: String, outputPath: String): String {
        // A gain of zero or below means no boost is wanted.
        if (enlargeDB <= 0) return inputPath
        return "-i ${inputPath} -af volume=${enlargeDB}dB -y $outputPath"
    }

    override fun action() = "_Enlarge"

    override fun progressName() = "音量增强"

}
