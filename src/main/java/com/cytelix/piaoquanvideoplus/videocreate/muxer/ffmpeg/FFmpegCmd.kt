/*
 * Base class for ffmpeg jobs run through mobile-ffmpeg. A caller sets an input path, or an audio
 * and a video path, and can attach a listener. It then calls doCmd, which reads the input's
 * duration, derives an output path from action(), asks the subclass for either a command string or
 * an argument array, and runs it synchronously. doCmd returns the output path on success and the
 * input path otherwise. While the command runs, this object is the global log callback, and it
 * turns "time=" log lines into percent progress against the stored duration, so doCmd must set
 * duration first.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.util.Log
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.Level
import com.arthenica.mobileffmpeg.LogCallback
import com.arthenica.mobileffmpeg.LogMessage
import com.arthenica.mobileffmpeg.Statistics
import com.arthenica.mobileffmpeg.StatisticsCallback
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.util.FileUtils
import java.math.BigDecimal
import java.util.concurrent.ExecutionException

/**
 *
 *   ffmpeg 命令基类
 */
abstract class FFmpegCmd : LogCallback {

    val TAG: String = this::class.java.simpleName
    private var inputPath : String = ""
    private var aInputPath : String = ""
    private var vInputPath : String = ""
    var mOnActionListener: OnActionListener? = null
    private var duration = 0;


    fun setInputPath(inputPath: String) {
        this.inputPath = inputPath
    }

    fun setMergeAvInputPath(aInputPath: String, vInputPath: String) {
        this.aInputPath = aInputPath
        this.vInputPath = vInputPath
        // The video path also serves as inputPath, so the duration and the output naming come from
        // the video.
        this.inputPath = this.vInputPath
    }

    fun setOnActionListener(onActionListener: OnActionListener): FFmpegCmd {
        mOnActionListener = onActionListener
        return this
    }

    fun releaseListener() {
        mOnActionListener = null
    }

    fun doCmd() : String {
        Log.e(TAG, "$this doCmd , inputPath = $inputPath")
        try {
            check(inputPath.isNotBlank()) { "input path is null" }

            try {
                val mmr = MediaMetadataRetriever()
                mmr.setDataSource(inputPath)
                val duration: String = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Milliseconds become whole seconds, for example "12500" gives 12. If reading
                // fails, the previous value stays, which starts at 0.
                this.duration = duration.toInt() / 1000
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // With a blank action, the output path equals the input path.
            var outputPath =  if (action().isNullOrBlank()) {
                inputPath
            } else {
                if (action() == "changeFps" || action() == "aac_h264_merge") {
                    (FileUtils.getCreateVideoMuxerOutputDir() + "/" + System.currentTimeMillis() + "_" + action() + ".mp4")
                    .also { FileUtils.deleteOldFileAndCreateFile(it) }
                } else {
                    if (action() == "txt_2_mp3_resample") {
                        (FileUtils.getCreateRecordMp3OutputDir() + "/" + System.currentTimeMillis() + "_" + action() + ".mp3")
                            .also { FileUtils.deleteOldFileAndCreateFile(it) }
                    } else {
                        // For example, "/a/clip.mp4" with action "_Enlarge" gives name "clip" and
                        // output "/a/clip_Enlarge.mp4". A file name with no dot makes cutIndex -1,
                        // so substring throws and the outer catch returns inputPath.
                        val inputVideoPathName = inputPath.substring(inputPath.lastIndexOf("/") + 1, inputPath.length)
                        val cutIndex = inputVideoPathName.indexOf('.')
                        val inputVideoName = inputVideoPathName.substring(0, cutIndex)
                        inputPath.replace(inputVideoName, inputVideoName + action())
                    }
                }
            }

            Config.enableLogCallback(this)

            if (hasCmds()) {
                // The three-argument cmds is used only when both merge paths are non-empty.
                val cmds = if (!TextUtils.isEmpty(aInputPath) && !TextUtils.isEmpty(vInputPath)) {
                    cmds(aInputPath, vInputPath, outputPath)
                } else {
                    cmds(inputPath, outputPath)
                }
                // A null argument array means nothing runs, and the input is returned unchanged.
                if (cmds == null) return inputPath
                if (printResultCode(FFmpeg.execute(cmds), "$cmds")) {
                    return outputPath
                }
            } else {
                val cmd = cmd(inputPath, outputPath)
                // A blank command skips execution and keeps the input.
                if (cmd.isBlank()) return inputPath
                if (printResultCode(FFmpeg.execute(cmd), "$cmd")){
                    return outputPath
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "$this , ${e.message}")
        }
        // A cancel, a failed return code or any exception all fall through to here and return the
        // untouched input path.
        return inputPath
    }

    /**
     * 打印执行结果。
     */
    private fun printResultCode(resultCode: Int, message: String) : Boolean {
        // Only RETURN_CODE_SUCCESS counts as success, and callers use the boolean to choose
        // between the output and input paths.
        when (resultCode) {
            RETURN_CODE_CANCEL -> {
                Log.e(TAG, " Command execution cancelled by user. \n $message")
                return false
            }
            RETURN_CODE_SUCCESS -> {
                Log.e(TAG, " Command execution completed successfully. \n $message")
                return true
            }
            else -> {
                Log.i(
                    TAG, String.format(
                        " Command execution failed with rc=%d and the output below. \n $message",
                        resultCode
                    )
                )
                return false
            }
        }
    }

    /**
     * Subclasses return true to have doCmd call the array form of cmds instead of cmd.
     */
    open fun hasCmds() = false

    fun release() {
        mOnActionListener = null
    }

    abstract fun action(): String?

    abstract fun progressName(): String?

    @Throws(InterruptedException::class, ExecutionException::class)
    abstract fun cmd(inputPath: String, outputPath: String): String

    open fun cmds(inputPath: String, outputPath: String): Array<String?>? { return null }

    open fun cmds(aInputPath: String, vInputPath:String, outputPath: String): Array<String?>? { return null }

    /**
     * For example, "time=00:01:05.50 bitrate=…" splits into "00", "01" and "05.50 bitrate=…". That
     * gives 5.5 + 60 = 65.5 seconds, and with a duration of 131 it gives 50. Results outside
     * 0..100, such as from a zero duration, are not reported, and malformed lines are swallowed by
     * the catch.
     */
    override fun apply(logMessage: LogMessage?) {
        try {
            val text = logMessage?.text ?: return
            onLogMessage(logMessage.level, text)
            if (text.contains("time=")) {
                val cutLoadTime = text.split("time=")[1]
                val cutLoadDura = cutLoadTime.split(":".toRegex()).toTypedArray()
                val cutLoadDect = cutLoadDura[2].split(" ".toRegex()).toTypedArray()
                var duras = cutLoadDect[0].toFloat()
                duras += (cutLoadDura[0].toInt() * 3600 + cutLoadDura[1].toInt() * 60).toFloat()
                val progress = (duras / this.duration * 100).toInt()
                Log.d("progress", "progress : $progress")
                if (progress in 0..100) mOnActionListener?.onProgress(
                    progress,
                    progressName().orEmpty(),
                    hashCode()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }

    }

    /**
     * This is a hook subclasses can override. Only AV_LOG_ERROR goes to error logging, and every
     * other level goes to debug.
     */
    open fun onLogMessage(level: Level, message: String) {
        when (level) {
            Level.AV_LOG_ERROR -> {
                LogUtils.e(TAG, message)
            }
            else -> {
                LogUtils.d(TAG, message)
            }
        }
    }

    /**
     * Set the ffmpeg callback to get the execution progress
     * @param mp4Path be execute ffmpeg mp4Path
     */
    fun enableStatisticsCallback(mp4Path:String) {
        // Installs a global statistics callback that reads mp4Path's duration again on every
        // statistic. Progress is time × 100 / duration, rounded half-up to a whole number. -1
        // marks a missing time or duration and is not reported. hashCode lets the listener tell
        // concurrent commands apart.
        Config.enableStatisticsCallback(StatisticsCallback { statistics: Statistics ->
            val time = statistics.time
            val duration = VideoUitls.getDuration(mp4Path) / 1000

            var progressTemp = -1

            if (time > 0 && duration > 0) {
                progressTemp = BigDecimal(time).multiply(BigDecimal(100)).divide(BigDecimal(duration), 0, BigDecimal.ROUND_HALF_UP).toInt()
            }

            val progress = progressTemp
            if (progress != -1)
             {
                LogUtils.d("FFmpeg", "FFmpeg execution progress:$progress")
                mOnActionListener?.onProgress(progress, progressName().orEmpty(), this@FFmpegCmd.hashCode())
            }
        })
    }

    interface OnActionListener {
        /**
         * hashCode identifies which FFmpegCmd instance produced the progress value.
         */
        fun onProgress(progress: Int, progressName: String, hashCode: Any)

        fun onFailure(codeMessage: String?)
    }
}
