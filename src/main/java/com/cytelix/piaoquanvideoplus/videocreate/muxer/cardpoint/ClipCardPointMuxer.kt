/*
 * Builds a card-point video on its own thread: an audio clip task and a video clip task run in
 * parallel, and FFmpeg then merges their outputs. run waits for both FutureTask results and
 * returns quietly if cancelled. Otherwise it writes a new timestamped MP4 that copies the video
 * stream and adds the clipped audio. On success the callback gets the final path, and the file
 * goes either to the album or to watermarking, depending on AppConstants.isCommunity. The two
 * intermediate files are then deleted. Task failures come out of get() as exceptions and are
 * reported through onError after cancelling.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

import android.util.Log

import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.core.entity.EditSource
import com.cytelix.core.export.ExportType
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.bean.AVCmdList
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.muxer.mark.VideoMarkGenerator
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil

import java.io.File
import java.util.Locale
import java.util.concurrent.FutureTask
import kotlin.math.max

class ClipCardPointMuxer constructor(
    musicPath: String,
    musicStartTime: Long,
    musicEndTime: Long,
    pointTimes: List<Long>,
    var albumMedias: List<AlbumMediaItem>,
    var editSource: EditSource? = null
) : Thread(), ClipVideoClipTask.OnVideoMuxerListener {

    private var mCancel = false

    private val TAG = "ClipCardPointMuxer"

    private var mCardPointMuxerCallback: CardPointMuxerCallback? = null

    /**
     * Both tasks are built from the constructor values, so later reassigning albumMedias or
     * editSource does not reach them.
     */
    private val mAudioTask: ClipAudioClipTask = ClipAudioClipTask(musicPath, musicStartTime, musicEndTime)
    private val mVideoTask: ClipVideoClipTask = ClipVideoClipTask(
        pointTimes,
        albumMedias,
        musicEndTime - musicStartTime,
        this,
        editSource
    )

    fun setCardPointMuxerCallback(cardPointMuxerCallback: CardPointMuxerCallback) {
        mCardPointMuxerCallback = cardPointMuxerCallback
    }

    override fun run() {
        super.run()
        mCardPointMuxerCallback?.onStartMuxer()

        // A missing editSource or ex gives 0, and the value must be set before the video task's
        // thread starts below.
        val totalDur = editSource?.ex?.totalTempo ?: 0L
        mVideoTask.totalDur = totalDur

        val videoTask = FutureTask(mVideoTask)
        val audioTask = FutureTask(mAudioTask)

        Thread(videoTask).start()
        Thread(audioTask).start()

        try {
            // Each get() blocks until its task ends, and an exception thrown inside a task comes
            // out here wrapped and lands in the catch block.
            val audioResult = audioTask.get()
            val videoOut = videoTask.get()
            LogUtils.d(TAG,"视频合成 end all")
            Log.e(
                TAG,
                "task complete : audioPath =$audioResult , videoPath = ${videoOut.outputVideoPath} , cancel = $mCancel"
            )

            // After cancel() the callback is already null, so nothing is reported.
            if (mCancel) return

            // If either path is empty, run ends with no callback and deletes no file.
            if (audioResult.isNotEmpty() && videoOut.outputVideoPath.isNotEmpty()) {
                val finalPath =
                    FileUtils.getCreateVideoMuxerOutputDir() + File.separator + System.currentTimeMillis() + "_complete.mp4"
                // The -t value is the video duration in microseconds, floored at 2,000,000 and
                // printed in seconds with a dot, so 1,500,000 gives 2.000 and 12,345,678 gives
                // 12.346.
                val cmds = AVCmdList()
                // For these export types the audio input is looped, and the -t limit trims the
                // output to the video length.
                val isSpeedOrSkipOrMusic = when (editSource?.ex?.type) {
                    ExportType.SKIP,
                    ExportType.SPEED,
                    ExportType.ONLY_MUSIC -> true
                    else -> false
                }
                // 合并视频与音频，输出时长取视频时长（至少 2 秒）
                cmds.append("-i").append(videoOut.outputVideoPath)
                    .append(if (isSpeedOrSkipOrMusic) "-stream_loop" else "")
                    .append(if (isSpeedOrSkipOrMusic) "-1" else "")
                    .append("-i").append(audioResult)
                    .append("-c:v").append("copy")
                    .append("-t").append(
                        String.format(Locale.US, "%.3f", max(2000000L, VideoUitls.getDuration(videoOut.outputVideoPath)) / 1000000.0)
                    )
                    .append("-y").append(finalPath)

                Log.e(TAG, "音视频合并 : $cmds")
                val resultCode = FFmpeg.execute(cmds.toTypedArray())
                Log.e(TAG, "音视频合并 : executeId = $resultCode ")
                if (resultCode == RETURN_CODE_SUCCESS) {
                    LogUtils.d(TAG, "视频合成 success!")
                    // onComplete fires before the album-save or watermark step starts.
                    mCardPointMuxerCallback?.onComplete(finalPath)

                    if(AppConstants.isCommunity){
                        CreateUtil.saveVideoToAlbum(finalPath)
                    }else{
                        VideoMarkGenerator.startAddWatermarkAndTail(finalPath)
                    }


                } else {
                    mCardPointMuxerCallback?.onError("音视频合并失败 result = $resultCode")
                }

                // The temporary inputs are removed whether the merge succeeded or not.
                deleteIfExists(audioResult)
                deleteIfExists(videoOut.outputVideoPath)
            }
        } catch (e: Exception) {
            LogUtils.d(TAG,"视频合成 合成失败=${e.message}")
            e.printStackTrace()
            // The callback is read first because cancel() clears it.
            val callback = mCardPointMuxerCallback
            cancel()
            callback?.onError(e.message)
            Log.e(TAG, "合成失败=${e.message}")
        }
    }

    private fun deleteIfExists(path: String) {
        val file = File(path)
        if (file.exists()) file.delete()
    }

    fun cancel() {
        mCancel = true
        // Clearing the callback stops any later progress, completion or error from reaching the
        // caller.
        mCardPointMuxerCallback = null
        mAudioTask.cancel()
        mVideoTask.cancel()
    }

    override fun onProgress(progress: Int) {
        // Video progress fills 0–90: a progress of 50 reports 45.
        val result = (0.9f * progress).toInt()
        mCardPointMuxerCallback?.onProgress(result)
    }
}
