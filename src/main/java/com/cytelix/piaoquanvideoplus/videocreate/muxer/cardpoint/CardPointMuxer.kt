/*
 * Muxes album items with a music clip into one MPEG-4 file on its own thread. Construction sizes
 * the frame from the first album item, deletes any old file at outputPath and builds one
 * MediaMuxer that a video task and an audio task share. run starts both tasks and waits on a latch
 * until their tracks are added. It then starts the muxer, tells the video task, and waits on the
 * audio-complete latch before it stops and releases the muxer. Progress from the two tasks is
 * merged into one callback scale, and an error from either task cancels both.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

import android.media.MediaMuxer
import android.util.Log

import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem

import java.io.File
import java.util.concurrent.CountDownLatch

@Deprecated("")
class CardPointMuxer(
    val musicPath: String,
    private val musicStartTime: Long,
    private val musicEndTime: Long,
    private val pointTimes: List<Long>,
    private val albumMedias: List<AlbumMediaItem>
) : Thread(), VideoTaskListener, AudioTaskListener {

    /**
     * Set by cancel(); run still waits for the audio latch but skips onComplete when this is true.
     */
    private var cancel = false

    private val TAG = "CardPointMuxer"

    private var mCardPointMuxerCallback: CardPointMuxerCallback? = null

    /**
     * The file name is fixed, so each run writes to the same path, and init deletes any existing
     * file there before the muxer opens it.
     */
    var outputPath = FileUtils.getCreateVideoMuxerOutputDir() + File.separator + "test.mp4"

    /**
     * Both tasks get this latch, and run blocks on it until its count of 2 reaches zero, because
     * MediaMuxer accepts tracks only before start().
     */
    private val mMuxerWaitTrackAddLatch = CountDownLatch(2)
    /**
     * Both tasks get this latch, but run itself never waits on it.
     */
    private val mWaitVideoCompleteLatch = CountDownLatch(1)
    /**
     * Only the audio task gets this latch; run waits on it before stopping the muxer.
     */
    private val mWaitAudioCompleteLatch = CountDownLatch(1)

    private var outputWidth = 1080
    private var outputHeight = 1080
    private val mMediaMuxer: MediaMuxer
    private val mVideoTask: VideoTask
    private val mAudioTask: AudioTask

    fun setCardPointMuxerCallback(cardPointMuxerCallback: CardPointMuxerCallback) {
        mCardPointMuxerCallback = cardPointMuxerCallback
    }

    init {
        // This must run before the tasks are built, because the width and height are passed to
        // VideoTask as values.
        calculateOutputSize()

        val file = File(outputPath)
        if (file.exists()) {
            file.delete()
        }

        mMediaMuxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

        mVideoTask = VideoTask(
            mMediaMuxer,
            mMuxerWaitTrackAddLatch,
            mWaitVideoCompleteLatch,
            pointTimes,
            albumMedias,
            outputWidth,
            outputHeight,
            musicEndTime - musicStartTime,
            this
        )

        mAudioTask = AudioTask(
            mMediaMuxer,
            mMuxerWaitTrackAddLatch,
            mWaitVideoCompleteLatch,
            mWaitAudioCompleteLatch,
            musicPath,
            musicStartTime,
            musicEndTime,
            this
        )
    }

    override fun run() {
        super.run()

        try {
            Thread(mVideoTask).start()
            Thread(mAudioTask).start()

            Log.e(LockTag, "等待MediaMuxer audioTrack VideoTrack完成")
            // Starting the muxer before both tracks are added would make the remaining addTrack
            // call fail.
            mMuxerWaitTrackAddLatch.await()
            Log.e(LockTag, "MediaMuxer audioTrack VideoTrack添加完成")
            mMediaMuxer.start()
            Log.e(LockTag, "VideoTask.notifyMuxerStart")
            // The video task is told separately that writing may begin; the audio task gets no
            // such call here.
            mVideoTask.notifyMuxerStart()

            Log.e(LockTag, "等待音频合成完成")
            mWaitAudioCompleteLatch.await()
            Log.e(LockTag, "音视频合入完成")

            // A failing stop() is swallowed so that release() below still runs.
            runCatching {
                mMediaMuxer.stop()
            }
            mMediaMuxer.release()

            if (cancel) {
                Log.e(TAG, "cancel complete")
            } else {
                mCardPointMuxerCallback?.onComplete(outputPath)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()

            Log.e(TAG, ex.message.toString())
        }

        Log.e(TAG, "muxer complete")
    }

    fun cancel() {
        cancel = true
        mVideoTask.cancel()
        mAudioTask.cancel()
    }

    override fun onVideoProgress(progress: Int) {
        Log.e(TAG, "onVideoProgress = $progress")
        // Video progress maps into 0–80: a progress of 50 reports 40.
        val result = (0.8f * progress).toInt()

        mCardPointMuxerCallback?.onProgress(result)
    }

    override fun onVideoError(error: String) {
        // Errors cancel both tasks before reporting, so run skips onComplete afterwards.
        cancel()
        mCardPointMuxerCallback?.onError(error)
    }

    override fun onAudioProgress(progress: Int) {
        Log.e(TAG, "onVideoProgress = $progress")
        // Audio progress maps to 80 and above: 50 reports 85 and 100 reports 90.
        val result = (0.1f * progress).toInt() + 80

        mCardPointMuxerCallback?.onProgress(result)
    }

    override fun onAudioError(error: String?) {
        cancel()
        mCardPointMuxerCallback?.onError(error)
    }

    private fun calculateOutputSize() {
        // Only the first album item decides the frame, and an empty list throws here, inside the
        // constructor.
        val file = albumMedias[0]
        val widthHeightRatio = (1.0f * file.getSize()[0]) / file.getSize()[1]

        // The long side grows from 1080 and is capped at 1920: a 2000x1000 item gives ratio 2 and
        // width 2160, which is capped to 1920x960.
        if (widthHeightRatio > 1) {
            outputWidth = (outputHeight * widthHeightRatio).toInt()
            if (outputWidth > 1920) {
                outputWidth = 1920
                outputHeight = (outputWidth / widthHeightRatio).toInt()
            }
        } else {
            // Portrait or square: a 1080x1920 item gives ratio 0.5625 and height 1920, which is
            // not over the cap.
            outputHeight = (outputWidth / widthHeightRatio).toInt()
            if (outputHeight > 1920) {
                outputHeight = 1920
                outputWidth = (outputHeight * widthHeightRatio).toInt()
            }
        }

        // Both sides are floored to multiples of 16: a 1600x1200 item gives 1440x1080 before this
        // step and 1440x1072 after it.
        outputWidth = (outputWidth / 16) * 16
        outputHeight = (outputHeight / 16) * 16

        Log.e(
            TAG,
            "widthHeightRatio = $widthHeightRatio , outputWidth = $outputWidth , outputHeight = $outputHeight"
        )
    }
}
