/*
 * run() makes the encoder's input Surface current through EGL and walks the cut intervals, handing
 * each one to drawMedia. drawMedia draws frames through drawAndEncode until the shared mPts clock
 * reaches the interval's end, and each frame is followed by a drainEncoder pass that moves ready
 * samples into the muxer. mPts is never reset, so each interval picks up where the last one ended
 * and the timeline stays continuous. End of input is signalled only after the last interval, and
 * the final drain waits for the end-of-stream buffer.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

import android.graphics.BitmapFactory
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.opengl.GLES20
import android.util.Log
import android.view.Surface
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.gles.drawer.BitmapDrawer
import com.cytelix.core.gles.drawer.IDrawer
import com.cytelix.core.gles.drawer.VideoDrawer
import com.cytelix.core.gles.egl.EGLSurfaceHolder
import com.cytelix.core.utils.ExifInterfaceCompat
import com.cytelix.core.utils.Rotation
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.muxer.VideoDecoderHelper
import com.cytelix.piaoquanvideoplus.videocreate.opengl.OpenGLTools
import java.util.concurrent.CountDownLatch

/**
 * 卡点视频轨道：按卡点时间把相册素材依次画到编码器的输入 Surface 上，编成 AVC 写入共享的 MediaMuxer。
 * 第 i 个卡点区间用第 i 个素材（素材不够时循环使用），最后一个区间画到 duration（毫秒）为止。
 * 视频轨道添加后先 countDown 轨道锁，等 CardPointMuxer 调 notifyMuxerStart 才写数据；
 * 视频写完（或失败）后放开 waitVideoCompleteLatch，音频才开始写。
 */
@Deprecated("")
class VideoTask(
    private val mediaMuxer: MediaMuxer,
    private val trackAddLatch: CountDownLatch,
    private val waitVideoCompleteLatch: CountDownLatch,
    private val pointTimes: List<Long>,
    private val albumMedias: List<AlbumMediaItem>,
    private val outputWidth: Int,
    private val outputHeight: Int,
    private val duration: Long,
    private val videoTaskListener: VideoTaskListener
) : Runnable {

    private val TAG = "VideoTask"
    private val FPS = Constants.AVMUXER_FPS
    /**
     * Stays closed until notifyMuxerStart or cancel; drainEncoder blocks on it right after adding
     * the track.
     */
    private val mMuxerStartLatch = CountDownLatch(1)
    private val bufferInfo = MediaCodec.BufferInfo()
    private lateinit var mEncodeCodec: MediaCodec
    /**
     * Stays -1 until the encoder reports its output format; the finally block uses it to tell
     * whether the track lock was already released.
     */
    private var mVideoTrackIndex = -1
    /**
     * Frame clock in milliseconds shared by every interval; it only grows, by 1000 / FPS per
     * frame.
     */
    private var mPts = 0L

    @Volatile
    private var cancel = false

    fun notifyMuxerStart() {
        mMuxerStartLatch.countDown()
    }

    fun cancel() {
        cancel = true
        // 取消时不再等待混合器启动
        mMuxerStartLatch.countDown()
    }

    override fun run() {
        var inputSurface: Surface? = null
        try {
            mEncodeCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outputWidth, outputHeight)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            // The bit rate grows with frame area: 720×1280 gives 720 * 1280 * 4 = 3,686,400.
            format.setInteger(MediaFormat.KEY_BIT_RATE, outputWidth * outputHeight * 4)
            mEncodeCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            inputSurface = mEncodeCodec.createInputSurface()
            mEncodeCodec.start()
            val eglHolder = EGLSurfaceHolder().apply {
                init(null, 0x3142)
                createEGLSurface(inputSurface)
                makeCurrent()
            }
            GLES20.glViewport(0, 0, outputWidth, outputHeight)

            // 区间边界：0、各卡点时间（小于总时长的）、总时长
            val bounds = (listOf(0L) + pointTimes.filter { it in 1 until duration } + duration).distinct()
            for (i in 0 until bounds.size - 1) {
                if (cancel || albumMedias.isEmpty()) break
                // The i-th interval uses media i modulo the list size, so with two items the third
                // interval reuses the first.
                drawMedia(albumMedias[i % albumMedias.size], bounds[i + 1], eglHolder)
                // Progress is the reached bound as a share of the duration: 1200 of 3000 reports
                // 40.
                videoTaskListener.onVideoProgress((100 * bounds[i + 1] / duration.coerceAtLeast(1)).toInt())
            }
            mEncodeCodec.signalEndOfInputStream()
            drainEncoder(true)
        } catch (e: Exception) {
            e.printStackTrace()
            videoTaskListener.onVideoError(e.message.toString())
        } finally {
            // 轨道没加上时也要放开锁，避免 CardPointMuxer 与音频任务一直等待
            if (mVideoTrackIndex < 0) trackAddLatch.countDown()
            waitVideoCompleteLatch.countDown()
            runCatching { EGLSurfaceHolder.releaseCurrent() }
            inputSurface?.release()
            // runCatching also covers the case where createEncoderByType threw and the lateinit
            // mEncodeCodec was never set.
            runCatching {
                mEncodeCodec.stop()
                mEncodeCodec.release()
            }
        }
        Log.e(TAG, "video task complete")
    }

    /**
     * 把一个素材画到 endPts（毫秒）为止：图片每帧重画同一张图，视频从素材的起点解码，一帧编一帧。
     */
    private fun drawMedia(media: AlbumMediaItem, endPts: Long, eglHolder: EGLSurfaceHolder) {
        // Integer division: at 30 FPS a frame is 33 ms, so a 500 ms interval starting at mPts 0
        // takes 16 frames (0 to 495) and the next interval starts at 528.
        val ptsDelta = 1000L / FPS
        if (media.isVideo()) {
            val drawer = VideoDrawer()
            drawer.setWorldSize(outputWidth, outputHeight)
            drawer.scaleType = OpenGLUtils.ScaleType.CENTER_CROP
            drawer.textureID = OpenGLTools.createTextureIds(1)[0]
            drawer.rotation = Rotation.fromInt(ExifInterfaceCompat.getMediaMetadataOrientation(media.path))
            val size = ExifInterfaceCompat.getMediaMetadataWidthHeight(media.path)
            drawer.setViewSize(size[0], size[1])
            val decoder = VideoDecoderHelper(media.path, Surface(drawer.surfaceTexture))
            decoder.startTime = media.startTime
            if (media.endTime > 0) decoder.endTime = media.endTime
            // 素材比区间短时循环播放
            decoder.setAutoReplay(true)
            // One frame is encoded per decoded frame while the interval is open; the lambda yields
            // true once the task is cancelled or mPts reaches endPts.
            decoder.startDecode {
                if (!cancel && mPts < endPts) drawAndEncode(drawer, eglHolder, ptsDelta)
                cancel || mPts >= endPts
            }
            drawer.release()
        } else {
            val drawer = BitmapDrawer(BitmapFactory.decodeFile(media.path))
            drawer.setViewSize(media.width, media.height)
            drawer.textureID = OpenGLUtils.createTextureId()
            drawer.scaleType = OpenGLUtils.ScaleType.CENTER_CROP
            drawer.setWorldSize(outputWidth, outputHeight)
            drawer.rotation = Rotation.fromInt(ExifInterfaceCompat.getExifOrientation(media.path))
            // A still image is redrawn every frame, so it fills the interval at the fixed frame
            // step.
            while (!cancel && mPts < endPts) drawAndEncode(drawer, eglHolder, ptsDelta)
            drawer.release()
        }
    }

    private fun drawAndEncode(drawer: IDrawer, eglHolder: EGLSurfaceHolder, ptsDelta: Long) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        drawer.draw()
        // Set before swapBuffers, so the frame handed to the encoder carries mPts scaled by 1000.
        eglHolder.timestamp = mPts * 1000
        eglHolder.swapBuffers()
        drainEncoder(false)
        mPts += ptsDelta
    }

    private fun drainEncoder(endOfStream: Boolean) {
        while (true) {
            val index = mEncodeCodec.dequeueOutputBuffer(bufferInfo, 10_000)
            when {
                // While frames are still being fed, an empty 10 ms poll ends the pass; at end of
                // stream polling goes on until the end-of-stream buffer arrives, unless the task
                // is cancelled.
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream || cancel) return
                // The track is added when the format arrives, then the track lock is released and
                // the thread blocks until the muxer has started, because writeSampleData is only
                // valid after start.
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> if (mVideoTrackIndex < 0) {
                    mVideoTrackIndex = mediaMuxer.addTrack(mEncodeCodec.outputFormat)
                    Log.e(LockTag, "Video Track Add ! 等待混合器启动")
                    trackAddLatch.countDown()
                    mMuxerStartLatch.await()
                }
                index >= 0 -> {
                    val buffer = mEncodeCodec.getOutputBuffer(index)
                    // Codec-config buffers are skipped because the format given to addTrack
                    // already carries them; empty buffers and anything after cancel are dropped
                    // but still released.
                    if (buffer != null && bufferInfo.size > 0 && mVideoTrackIndex >= 0 && !cancel
                        && bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        buffer.position(bufferInfo.offset)
                        buffer.limit(bufferInfo.offset + bufferInfo.size)
                        mediaMuxer.writeSampleData(mVideoTrackIndex, buffer, bufferInfo)
                    }
                    mEncodeCodec.releaseOutputBuffer(index, false)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
            }
        }
    }
}
