/*
 * Builds an FFmpeg argument string that resamples audio to the configured sample rate and channel
 * count; -y overwrites any existing output file.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import com.cytelix.piaoquanvideoplus.Constants

class FFmpegMp3Resample: FFmpegCmd() {
    override fun cmd(inpath: String, outputPath: String): String {
        return "-y -i $inpath  -ar ${Constants.AUDIO_SAMPLE_RATE} -ac ${Constants.AUDIO_CHANNLE_COUNT} $outputPath"
    }

    override fun action(): String {
        return "txt_2_mp3_resample"
    }

    override fun progressName(): String {
        return "重采样..."
    }


}
