/*
 * Runs the whole video build: the constructor opens an MPEG-4 MediaMuxer at a nanoTime-named path.
 * It then wires a VideoMuxer that writes into that muxer and an AudioMuxer that shares a two-count
 * latch. VideoMuxer's onAudioDemuxer callback starts the audio thread. Its onEnd counts down,
 * waits for AudioMuxer to count down too, then merges the audio file into the video with
 * FFmpegAVMerge when one was produced. Results reach MuxerListener through a main-looper Handler,
 * except the error raised in run(), and cancelMuxer flags both workers to stop.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import android.media.MediaMuxer
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegAVMerge
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegCmd
import java.util.concurrent.CountDownLatch

class CreateVideoMuxer(
   private val createParts: MutableList<CreatePart>,
   private val createGlobalInfo: CreateGlobalInfo,
   private val muxerListener: MuxerListener,
   private val bgMusicBean: BgMusicBean? = null
) : Thread(),
   FFmpegCmd.OnActionListener {
  private var canceled = false

  private val TAG = "CreateVideoMuxer"
  private val TEMP_SUFFIX = ".mp4"
  /**
   * 拼接过程中的进度
   */
  private val PROGRESS: Int = 1
  /**
   * 完成拼接
   */
  private val COMPLETE: Int = 2

  val handler = Handler(Looper.getMainLooper())

  /**
   * One count comes from VideoMuxer's onEnd and one from AudioMuxer's finally block; await returns
   * only after both.
   */
  private var mCountDownLatch = CountDownLatch(2)
  /**
   * 输出的视频宽高
   */
  private var mVideoWidth = -1
  /**
   * Both stay -1 until onEnd stores the size VideoMuxer reports.
   */
  private var mVideoHeight = -1
  /**
   * 视频封装输出文件
   */
  private val muxer: MediaMuxer
  private var fileName = System.nanoTime().toString()
  private var fileDir = FileUtils.getCreateVideoMuxerOutputDir()

  /**
   * 视频合成
   */
  private var videoMuxerTask: VideoMuxer

  /**
   * 音频单独合成
   */
  private var audioMuxerTask: AudioMuxer

  interface MuxerListener {
    fun onError(msg: String)
    fun onProgress(
        progress: Int,
        desc: String,
       hashCode: Any,
    )

    fun onComplete(path: String, outputWidth: Int, outputHeight: Int)

    fun onPrepare(
        size: Int,
        progressName: String
    )
  }

  init {
    //构造输出类
    val videoOutPath = "$fileDir/$fileName$TEMP_SUFFIX"
    muxer = MediaMuxer(
        videoOutPath,
        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
    )
    //记录开始时间
    val startTime = System.currentTimeMillis()
    videoMuxerTask = VideoMuxer(
        muxer, createGlobalInfo, createParts
    )

    audioMuxerTask = AudioMuxer(
        createParts, bgMusicBean, mCountDownLatch
    )

    // onPrepare is told of a single output, with an empty progress name.
    val size = 1
    handler.post(object : Runnable {
      override fun run() {
        muxerListener.onPrepare(size, "")
      }
    })

    videoMuxerTask.setMuxerEventListener(object : VideoMuxer.MuxerEventListener {
      override fun onProgress(
          progress: Int,
          progressName: String,
          any: Any
      ) {
        Log.e(TAG, "合成进度：$progress")
        Log.d("VideoMuxerTask", "合成进度：$progress $progressName")
        handler.post(object : Runnable {
          override fun run() {
            if (progressName != null) {
              muxerListener.onProgress(
                  progress, progressName, any
              )
            }
          }
        })
      }

      override fun onEnd(outputWidth: Int, outputHeight: Int) {
        mVideoWidth = outputWidth
        mVideoHeight = outputHeight
        // Counted down before the cancel check, so a cancelled run still does its share of the
        // latch.
        mCountDownLatch.countDown()
        if (canceled) {
          Log.e(TAG, "videoMuxerTask onEnd , canceled")
          return
        } else {
          try {
            mCountDownLatch.await()
          } catch (e: Throwable) {
            e.printStackTrace()
          }
          //音视频合成
          val listener = this
          // Falls back to the video-only file when AudioMuxer left no output path.
          var outputPath = videoOutPath

          val mOutputPath = audioMuxerTask.mOutputPath
          if (mOutputPath != null) {
            val time = System.currentTimeMillis()
            val merge = FFmpegAVMerge().apply {
              // Progress and failures from the merge come back through this class's
              // FFmpegCmd.OnActionListener methods.
              mOnActionListener = this@CreateVideoMuxer
              setMergeAvInputPath(mOutputPath, videoOutPath)
            }
            outputPath = merge.doCmd()
            //打印音视频时长信息
            LogUtils.d(TAG, "audioDemuxer 音视频合成完成 out 音频：" + mOutputPath + " --> " + VideoUitls.getDuration(mOutputPath) + " 视频：" + outputPath + " ---> " + VideoUitls.getDuration(outputPath) + " merge：" + outputPath + " 耗时：" + (System.currentTimeMillis() - time) + " ms")
          }
          Log.e(
              TAG, "合成完成(耗时 "
                  + outputPath + " " + (System.currentTimeMillis() - startTime) / 1000 + "秒)...")
          handler.post(object : Runnable {
            override fun run() {
              // Checked again on the main thread because cancelMuxer may run between the post and
              // this callback.
              if (!canceled) {
                muxerListener.onProgress(
                    100, "合成完成(耗时"
                    + (System.currentTimeMillis() - startTime) / 1000 + "秒)...",
                    listener.hashCode()

                )
                muxerListener.onComplete(outputPath, outputWidth, outputHeight)
              }
            }
          })
        }
      }

      // AudioMuxer only starts when VideoMuxer fires this; a Thread can be started once, so a
      // second call would throw.
      override fun onAudioDemuxer() {
        audioMuxerTask?.apply { start() }
      }

      override fun onError(msg: String) {
        handler.post { if (!canceled) muxerListener.onError(msg) }
      }
    })
  }
  override fun onProgress(
      progress: Int,
      progressName: String,
     hashCode: Any
  ) {
    handler.post(object : Runnable {
      override fun run() {
        muxerListener.onProgress(progress, progressName, hashCode)
      }
    })
  }

  /**
   * Failures are only logged; no error reaches muxerListener from here.
   */
  override fun onFailure(codeMessage: String?) {
    codeMessage?.apply { LogUtils.d(TAG, codeMessage) }
  }

  /**
   * Sets the flag first so callbacks already in flight see it, then cancels each worker;
   * AudioMuxer.cancel also clears its step list.
   */
  fun cancelMuxer() {
    try {
      canceled = true
      videoMuxerTask.cancel()
      audioMuxerTask.cancel()
    } catch (e: Exception) {
      Log.e(TAG, "cancelMuxer ")
    }
  }

  override fun run() {
    super.run()
    try {
      // Only start() is guarded: a second start throws IllegalThreadStateException and reaches
      // onError; failures inside VideoMuxer's own thread reach onError through its listener.
      videoMuxerTask.start()
    } catch (e: Exception) {
      Log.e(TAG, "exception = ${e.message}")
      val message = e.message
      // Unlike the other callbacks, this one runs on this thread rather than through handler.
      muxerListener.onError(message ?: "no error message")
    }
  }

}
