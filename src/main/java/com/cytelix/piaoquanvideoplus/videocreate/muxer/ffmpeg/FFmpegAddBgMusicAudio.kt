/*
 * Adds background music in two steps. cmds first runs ffmpeg synchronously to cut the chosen span
 * of the music file into an mp3 in the create-video mp3 directory. It then points the bean's path
 * at that clip and returns an argument array that mixes the video's own audio with the clip
 * looped, copying the video stream. Because cmds writes endTime and path back into the bean, a
 * second call on the same bean reads the clip as its source.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.bean.AVCmdList
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import java.io.File

class FFmpegAddBgMusicAudio(private var bgMusicBean: BgMusicBean?) : FFmpegCmd() {

    override fun cmds(inputPath: String, outputPath: String): Array<String?>? {

        if (bgMusicBean != null) {
            // Durations are whole seconds by integer division, e.g. 6,768,000 becomes 6.
            val vDuration = VideoUitls.getDuration(inputPath) / 1000000  // 视频时长
            var clipStartTime = bgMusicBean!!.startTime / 1000000
            // An endTime of 0 is replaced by the music file's full duration, and that value is
            // kept in the bean.
            if (bgMusicBean!!.endTime == 0L) {
                bgMusicBean!!.endTime = VideoUitls.getDuration(bgMusicBean!!.path)
            }
            var sDuration = bgMusicBean!!.endTime / 1000000 - clipStartTime  // 音频文件剪切时长
            // Trace: start 10 s, end 70 s gives sDuration 60; since 60 - 10 = 50 is over a 30 s
            // video, sDuration becomes 30.
            if (sDuration - clipStartTime > vDuration) {
                sDuration = vDuration
            }
            val cmds = AVCmdList()
            val clipMapPath: String =
                FileUtils.getCreateVideoMp3OutputDir() + File.separator + System.currentTimeMillis() + "_clip.mp3"
            cmds.append("-i").append(bgMusicBean!!.path)
                .append("-ss").append(clipStartTime.toInt())
                .append("-t").append(sDuration.toInt())
                .append("-acodec").append("libmp3lame")
                .append(clipMapPath)
            val clipcmds = cmds.toTypedArray()
            // FFmpeg.execute blocks until the cut finishes and returns 0 on success. Any other
            // code returns null before the bean's path is changed.
            val clipResult: Int = FFmpeg.execute(clipcmds)
            if (clipResult != 0) {
                return null
            }
            bgMusicBean!!.path = clipMapPath

            LogUtils.d(
                TAG,
                "添加背景音：$bgMusicBean inputPath=$inputPath clipMapPath=$clipMapPath outPath=$outputPath"
            )

            val videoVolumn = bgMusicBean!!.volume * 3 // *3 由于amix播放声音会降低音量，这里提高背景音的音量
            val mixCmdList = AVCmdList()
            // The -stream_loop -1 option before the second input repeats the clip without end.
            // amix with duration=first stops at the end of the video's audio. Both inputs are
            // converted to 44100 Hz stereo float first, so amix receives matching formats. The
            // filter reads [0:a], so the input video needs an audio track.
            mixCmdList.append("-y")
                .append("-i").append(inputPath)
                .append("-stream_loop").append("-1")
                .append("-i").append(bgMusicBean!!.path)
                .append("-filter_complex")
                .append(
                    "[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=3[a0];" +
                            "[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=$videoVolumn[a1];" +
                            "[a0][a1]amix=inputs=2:duration=first[aout]"
                )
                .append("-map").append("[aout]")
                .append("-ac").append("2")
                .append("-c:v").append("copy")
                .append("-map").append("0:v:0")
                .append(outputPath)

            return mixCmdList.toTypedArray()
        }
        // Without a bean, no command is produced.
        return null
    }

    override fun cmd(inputPath: String, outputPath: String): String {
        return ""
    }


    override fun hasCmds(): Boolean {
        return true
    }

    override fun action(): String? {
        return "_BgMusic"
    }

    override fun progressName(): String? {
        return "添加 BGM 中..."
    }

}
