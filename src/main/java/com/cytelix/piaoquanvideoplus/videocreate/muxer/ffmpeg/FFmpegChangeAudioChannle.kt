/*
 * Builds a command that copies the video stream and resamples the audio to the configured sample
 * rate and channel count. It shares the action name "changeFps" with FFmpegChangeFps.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import com.cytelix.piaoquanvideoplus.Constants

class FFmpegChangeAudioChannle : FFmpegCmd() {
    override fun cmd(inpath: String, outputPath: String): String {
        return "-y -i $inpath -c:v copy -ar ${Constants.AUDIO_SAMPLE_RATE} -ac ${Constants.AUDIO_CHANNLE_COUNT} $outputPath"

    }

    override fun action(): String? {
        return "changeFps"
    }

    override fun progressName(): String? {
        return "归一处理中..."
    }
}
