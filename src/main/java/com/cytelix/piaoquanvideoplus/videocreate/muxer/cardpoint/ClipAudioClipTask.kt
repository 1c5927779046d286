/*
 * Cuts the music between musicStartTime and musicEndTime, given in milliseconds, into a new MP3
 * file with FFmpeg and returns its path. It is a Callable, so a caller can run it in a FutureTask
 * and read the result from get().
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

import android.util.Log

import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.piaoquanvideoplus.bean.AVCmdList
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.Utils

import java.io.File
import java.util.concurrent.Callable

class ClipAudioClipTask(
    private val musicPath: String, private val musicStartTime: Long,
    private val musicEndTime: Long
) : Callable<String> {

    private val TAG = "AudioClipTask"

    override fun call(): String {
        // A timestamped name keeps separate calls from sharing a file.
        var outPutPath =
            FileUtils.getCreateVideoMuxerOutputDir() + File.separator + System.currentTimeMillis() + "_audio.mp3"
        if (File(outPutPath).exists()) File(outPutPath).delete()
        val cmds = AVCmdList()
        // The millisecond part is padded to three digits, so a start of 5007 ends in ".007".
        val startSS = Utils.toDataFormat(musicStartTime) + "." + (musicStartTime % 1000).toString().padStart(3, '0')

        // The duration is given in seconds, so 12000 to 42000 ms becomes 30.0. -vn drops any video
        // stream, and the audio is re-encoded with libmp3lame.
        cmds.append("-ss").append(startSS).append("-t")
            .append((musicEndTime - musicStartTime) / 1000.0f).append("-accurate_seek").append("-i")
            .append(musicPath).append("-vn").append("-c:a").append("libmp3lame")
            .append(outPutPath)
        val executeId = FFmpeg.execute(cmds.toTypedArray())
        Log.e(TAG, "$cmds , executeId =$executeId")
        when (executeId) {
            0 -> {
            }
            // Code 255 returns an empty path, which ClipCardPointMuxer treats as nothing to merge.
            255 -> {
                outPutPath = ""
            }
            else -> {
                // Any other code throws, and a FutureTask caller receives that failure from get().
                throw RuntimeException("$cmds , execute fail")
            }
        }

        return outPutPath
    }

    fun cancel() {
        ThreadUtils.runChildThread {
        }
    }
}
