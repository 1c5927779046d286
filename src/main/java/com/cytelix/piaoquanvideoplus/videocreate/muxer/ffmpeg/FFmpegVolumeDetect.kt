/*
 * Runs FFmpeg's volumedetect filter with the output discarded, then parses max_volume from the log
 * to work out how much gain would lift the peak to -targetDB.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import android.util.Log
import com.arthenica.mobileffmpeg.Level
import kotlin.math.abs

class FFmpegVolumeDetect : FFmpegCmd() {

    /**
     * Stays -1 unless a peak quieter than -targetDB is logged; getVolume returns whatever value it
     * holds.
     */
    private var maxVolume = -1f

    private var targetDB = 2f

    override fun cmd(inputPath: String, outputPath: String) =
        "-i $inputPath -af \"volumedetect\" -f null -"

    override fun onLogMessage(level: Level, message: String) {
        super.onLogMessage(level, message)
        try {
            if(message.contains("max_volume:")) {
                Log.e("VolumeDetect", "msg = $message")
                // Takes the text after the first colon, so "max_volume: -7.5 dB" gives -7.5; a
                // parse failure is caught below.
                val volume = message.split(":")[1].replace("dB", "").trim().toFloat()
                Log.e("VolumeDetect", "volume = $volume")

                // Only peaks below -2 dB set a gain: -7.5 gives 7.5 - 2 = 5.5 dB.
                if (volume < -targetDB) {
                    // 增大音量
                    // 计算差距
                    maxVolume = abs(volume) - targetDB
                    Log.e("VolumeDetect", "enlarge volume = $maxVolume")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun progressName(): String {
        return "音量检测"
    }

    override fun action(): String {
        return ""
    }
    fun getVolume() = maxVolume
}
