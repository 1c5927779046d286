/*
 * Builds a re-encode command with the configured codec options, a fixed frame rate and fixed audio
 * settings. The video bitrate is taken from the source and falls back to a default.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.Constants

/**
 * 按源视频码率转码，统一帧率和音频参数
 */
class FFmpegChangeFps : FFmpegCmd() {

    override fun cmd(inpath: String, outputPath: String): String {
        var videoRate = 0
        // The bitrate is divided by 1024 as an Int for the K suffix, e.g. 2,048,000 gives 2000K.
        // If the lookup throws, videoRate stays 0, and the check below then applies the default.
        val videoErr = try {
            videoRate = VideoUitls.getVideoBitrate(inpath).toInt() / 1024
            //如果计算出来的视频码率为0 或负数 就使用默认的
            if (videoRate <= 0) {
                videoRate = Constants.AVMUXER_VIDEO_RATE
            }
            false
        } catch (e: Throwable) {
            true
        }
        if (videoErr && videoRate <= 0) {
            videoRate = Constants.AVMUXER_VIDEO_RATE
        }

        return "-y -i $inpath ${Constants.CODEC_LIBX264} -r ${Constants.AVMUXER_FPS} -b:v ${videoRate}K  " +
                "-ar ${Constants.AUDIO_SAMPLE_RATE} -ac ${Constants.AUDIO_CHANNLE_COUNT} $outputPath"

    }

    override fun action(): String? {
        return "changeFps"
    }

    override fun progressName(): String? {
        return "转码中..."
    }
}
