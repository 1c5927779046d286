/*
 * call turns the beat points into interval bounds. For each interval it runs one FFmpeg command
 * that cuts an album item to that length, scales and crops it to the size from outputSize, and
 * writes a silent H.264 part, then reports progress. The parts are joined by FFmpeg's concat
 * demuxer with stream copy into one file, and the parts and the list file are deleted. cancel sets
 * a flag checked before each part and also cancels the FFmpeg run in progress.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

import android.util.Log
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.core.entity.EditSource
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.bean.AVCmdList
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import java.io.File
import java.util.concurrent.Callable

/**
 * 卡点视频轨道（ffmpeg 版）：每个卡点区间用一个相册素材（不够时循环使用），按区间时长裁成一段、
 * 缩放裁切到统一的输出尺寸，最后无重编码拼接成一个无声视频，音频由 ClipAudioClipTask 另行裁出后合并。
 * duration 与 totalDur 均为毫秒；totalDur 大于 0（变速/跳速的总时长）时以它为视频总时长。
 * 取消后返回空路径，ClipCardPointMuxer 据此跳过合并。
 */
class ClipVideoClipTask(
    private val pointTimes: List<Long>,
    private val albumMedias: List<AlbumMediaItem>,
    private val duration: Long,
    private val listener: OnVideoMuxerListener,
    private val editSource: EditSource? = null
) : Callable<ClipVideoClipTask.VideoClipResult> {

    interface OnVideoMuxerListener {
        fun onProgress(progress: Int)
    }

    data class VideoClipResult(val outputVideoPath: String)

    private val TAG = "ClipVideoClipTask"

    /**
     * Set before call; 0 or less means duration is used instead.
     */
    var totalDur: Long = 0L

    /**
     * Volatile so that a cancel from another thread is seen at the next interval check.
     */
    @Volatile
    private var mCancel = false

    override fun call(): VideoClipResult {
        val total = if (totalDur > 0) totalDur else duration
        val (width, height) = outputSize()
        val dir = FileUtils.getCreateVideoMuxerOutputDir() + File.separator + System.currentTimeMillis()
        // 区间边界：0、落在总时长内的卡点、总时长
        val bounds = (listOf(0L) + pointTimes.filter { it in 1 until total } + total).distinct()
        val parts = mutableListOf<String>()
        // With total 5000 and points 0, 2000, 2000 and 6000, the bounds are 0, 2000 and 5000,
        // giving two parts. Points at 0 or past the total are dropped, and repeated points are
        // removed.
        for (i in 0 until bounds.size - 1) {
            // An empty media list or a cancel ends the call with an empty path.
            if (mCancel || albumMedias.isEmpty()) return VideoClipResult("")
            // Items are reused in order: with 2 items, intervals 0, 1 and 2 use items 0, 1 and 0.
            val media = albumMedias[i % albumMedias.size]
            val out = "${dir}_part$i.mp4"
            val cmds = AVCmdList()
            // An image is looped as a still for the whole interval.
            if (media.isImage()) {
                cmds.append("-loop").append("1")
            } else {
                // 素材比区间短时循环
                cmds.append("-stream_loop").append("-1")
                // Only a video gets its startTime as -ss in seconds, so 1500 becomes 1.5.
                // -stream_loop -1 repeats the input without end, and -t then cuts it.
                if (media.isVideo()) cmds.append("-ss").append(media.startTime / 1000.0f)
            }
            // -t is the interval length in seconds: bounds 2000 and 5000 give 3.0. Scaling up to
            // cover and then cropping gives every part the same size, SAR and frame rate, which
            // joining with -c copy needs.
            cmds.append("-t").append((bounds[i + 1] - bounds[i]) / 1000.0f).append("-i").append(media.path)
                .append("-vf")
                .append("scale=$width:$height:force_original_aspect_ratio=increase,crop=$width:$height,setsar=1,fps=${Constants.AVMUXER_FPS}")
                .append("-an").append("-c:v").append("libx264").append("-preset").append("ultrafast")
                .append("-pix_fmt").append("yuv420p").append("-y").append(out)
            val code = FFmpeg.execute(cmds.toTypedArray())
            Log.e(TAG, "$cmds , result = $code")
            // Added before the result is checked, so a failed part is deleted as well.
            parts.add(out)
            when (code) {
                // Progress is the share of intervals done: three intervals report 33, 66 and 100.
                RETURN_CODE_SUCCESS -> listener.onProgress(100 * (i + 1) / (bounds.size - 1))
                RETURN_CODE_CANCEL -> {
                    parts.forEach { File(it).delete() }
                    return VideoClipResult("")
                }
                else -> {
                    parts.forEach { File(it).delete() }
                    throw RuntimeException("$cmds , execute fail")
                }
            }
        }
        val listFile = File("${dir}_parts.txt")
        // Each part becomes a line of the form file '<path>'. -safe 0 lets the list hold absolute
        // paths.
        listFile.writeText(parts.joinToString("\n") { "file '$it'" })
        val output = "${dir}_video.mp4"
        val concat = AVCmdList().append("-f").append("concat").append("-safe").append("0")
            .append("-i").append(listFile.path).append("-c").append("copy").append("-y").append(output)
        val code = FFmpeg.execute(concat.toTypedArray())
        Log.e(TAG, "$concat , result = $code")
        // The parts and the list file are deleted whatever the result.
        parts.forEach { File(it).delete() }
        listFile.delete()
        return when (code) {
            RETURN_CODE_SUCCESS -> VideoClipResult(output)
            RETURN_CODE_CANCEL -> VideoClipResult("")
            else -> throw RuntimeException("$concat , execute fail")
        }
    }

    /**
     * 按第一个素材的宽高比：短边 1080，长边不超过 1920，两边取 16 的倍数（与 CardPointMuxer 一致）。
     */
    private fun outputSize(): Pair<Int, Int> {
        var w = 1080
        var h = 1080
        val size = albumMedias.firstOrNull()?.getSize() ?: intArrayOf(1, 1)
        // 读不出宽高时按 1:1
        val ratio = if (size[0] > 0 && size[1] > 0) size[0].toFloat() / size[1] else 1f
        // A 21:9 item gives a width of 2520, which is clamped to 1920 with a height of 822. A 4:3
        // item gives 1440 by 1080. A square item, or one of unknown size, takes the else branch
        // and stays 1080 by 1080.
        if (ratio > 1) {
            w = (h * ratio).toInt()
            if (w > 1920) { w = 1920; h = (w / ratio).toInt() }
        } else {
            h = (w / ratio).toInt()
            if (h > 1920) { h = 1920; w = (h * ratio).toInt() }
        }
        // Both sides are rounded down to multiples of 16, so 1080 becomes 1072 and 822 becomes
        // 816.
        return Pair(w / 16 * 16, h / 16 * 16)
    }

    /**
     * The flag stops the next interval. If a run is in progress, FFmpeg.cancel makes it return the
     * cancel code, and call then deletes the parts and returns an empty path.
     */
    fun cancel() {
        mCancel = true
        FFmpeg.cancel()
    }
}
