/*
 * Plays one video file by running a video decoder and an audio decoder on a two-thread pool, with
 * video frames drawn onto a Surface built from the drawer's SurfaceTexture. The constructor
 * attaches a decode listener to the video decoder that forwards prepare, progress, error, size and
 * repair events to an optional PlayerListener under a shared lock. The audio decoder is started
 * only after the video decoder reports prepared, and only when voice decoding is requested. Pause,
 * time range, auto-replay and volume calls go to both decoders. stop shuts down the pool, stops
 * both decoders and tells the listener that the decoded frame is no longer valid.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.player

import android.media.Image
import android.media.MediaCodec
import android.util.Log
import android.view.Surface
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.gles.drawer.VideoDrawer
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.AudioDecoder
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.BaseDecoder
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.VideoDecoder
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Constructing the player starts decoding at once. A non-null volume (100f by default) is applied
 * to the audio decoder, and needVoiceDecode false leaves the audio decoder created but never
 * submitted to the pool.
 */
class VideoCodecPlayer(
        videoPath: String,
        videoDrawer: VideoDrawer,
        volume: Float? = 100f,
        needVoiceDecode: Boolean = true
) {
    private var mPause: Boolean = false
    private lateinit var videoDecoder: VideoDecoder
    private lateinit var audioDecoder: AudioDecoder
    private lateinit var decodeThreadPool: ExecutorService
    /**
     * Guards every read and write of mPlayerListener, because callbacks arrive on decoder threads
     * while setPlayerListener may be called from another thread.
     */
    private lateinit var mLock: Any
    private var mPlayerListener: PlayerListener? = null
    /**
     * Set on the first onData and never reset, so onInfo(MEDIA_INFO_START_RENDER, 0) is reported
     * only once for each player instance.
     */
    @Volatile
    private var mRenderStarted = false
    private lateinit var mVideoDrawer: VideoDrawer
    fun setStartTime(startTime: Long) {
        videoDecoder.setStartTime(startTime)
        audioDecoder.setStartTime(startTime)
    }

    fun setEndTime(endTime: Long) {
        videoDecoder.setEndTime(endTime)
        audioDecoder.setEndTime(endTime)
    }


    fun setCurrentTime(currentTime: Long) {
        videoDecoder.setCurrentTime(currentTime)
        audioDecoder.setCurrentTime(currentTime)
    }

    fun setAutoPlay(autoPlay: Boolean) {
        videoDecoder.setAutoReplay(autoPlay)
        audioDecoder.setAutoReplay(autoPlay)
    }

    init {
        videoDecoder = VideoDecoder(
                videoPath, null, Surface(videoDrawer.surfaceTexture))
        audioDecoder = AudioDecoder(videoPath)
        // Two threads: one runs the video decoder, submitted in init, and the other runs the audio
        // decoder, submitted from onPrepared.
        decodeThreadPool = Executors.newFixedThreadPool(2)
        mLock = Any()
        Log.e("VideoCodecPlayer", "init $this")
        videoDecoder.setPlayListener((object : BaseDecoder.DecodeListener {

            override fun onData(image: Image?, byteBuffer: ByteBuffer, mBufferInfo: MediaCodec.BufferInfo) {
                super.onData(image, byteBuffer, mBufferInfo)
                if (!mRenderStarted) {
                    mRenderStarted = true
                    synchronized(mLock) { mPlayerListener?.onInfo(MEDIA_INFO_START_RENDER, 0) }
                }
            }


            override fun onProgress(progress: Int, pts: Long) {
                synchronized(mLock) {
                    mPlayerListener?.onProgress(progress)
                }
            }

            override fun onPrepared() {
                synchronized(mLock) {
                    mPlayerListener?.onPrepared()
                }
                if (needVoiceDecode) {
                    decodeThreadPool.execute(audioDecoder)
                }
            }

            override fun onSeekStart() {
                // While the video decoder seeks, a prepared audio decoder is held paused. An audio
                // decoder that is not yet prepared is left alone.
                if (audioDecoder.isPrepared())
                    audioDecoder.setRunStatus(true)
            }

            override fun onSeekComplete() {
                if (audioDecoder.isPrepared())
                    // After seeking, audio returns to the player's own pause state, so a player
                    // paused through setRunStatus(true) stays silent.
                    audioDecoder.setRunStatus(mPause)
            }

            override fun onError(e: Exception) {
                synchronized(mLock) {
                    mPlayerListener?.onError(e)
                }
            }

            override fun fixComplete(newPath: String) {
                Log.d("TAG", "修复视频 ${newPath}  ${mPlayerListener.toString()}  ${super.toString()}")
                synchronized(mLock) {
                    mPlayerListener?.fixComplete(newPath)
                }
            }

            override fun onSizeChange(hasCrop: Boolean, width: Float, height: Float, left: Float, top: Float, right: Float, bottom: Float) {
                super.onSizeChange(hasCrop, width, height, left, top, right, bottom)
                synchronized(mLock) {
                    mPlayerListener?.onSizeChange(hasCrop, width, height, left, top, right, bottom)
                }
            }

            override fun startFix() {
                super.startFix()
                synchronized(mLock) {
                    mPlayerListener?.startFix()
                }
            }

        }))
        decodeThreadPool.execute(videoDecoder)
        volume?.let {
            changeVolume(it)
        }
        videoDecoder.goOn()
        mVideoDrawer = videoDrawer
    }

    fun changeScaleType() {
        // CENTER_CROP becomes CENTER_INSIDE, and any other value, including CENTER_INSIDE, becomes
        // CENTER_CROP.
        mVideoDrawer.scaleType = if (mVideoDrawer.scaleType == OpenGLUtils.ScaleType.CENTER_CROP) OpenGLUtils.ScaleType.CENTER_INSIDE else OpenGLUtils.ScaleType.CENTER_CROP
    }


    /**
     * true pauses both decoders and false resumes them. mPause is also kept so that onSeekComplete
     * can restore the audio decoder to the same state.
     */
    fun setRunStatus(pause: Boolean) {
        this.mPause = pause
        audioDecoder?.setRunStatus(pause)
        videoDecoder.setRunStatus(pause)
    }

    fun isPause(): Boolean {
        return mPause;
    }

    fun setPlayerListener(playerListener: PlayerListener?) {
        Log.d("TAG", "修复视频 ------------ ${toString()}" + " , playerListener = $playerListener")
        synchronized(mLock) {
            this.mPlayerListener = playerListener
        }

    }

    /**
     * shutdownNow leaves the pool unable to accept tasks, so a stopped player cannot be restarted
     * and a new instance is needed. The listener is notified last, after both decoders have been
     * told to stop.
     */
    fun stop() {
        decodeThreadPool.shutdownNow()
        this.mPause = false
        videoDecoder.stop()
        audioDecoder.stop()
        synchronized(mLock) { mPlayerListener?.onReleaseDecoderVideo() }
    }

    /**
     * Only onPrepared and onProgress must be implemented; the rest have empty defaults. This class
     * never calls onDecodeData.
     */
    interface PlayerListener {
        fun onPrepared()
        fun onProgress(progress: Int)
        fun onError(e: Exception) {

        }

        fun onDecodeData(w: Int, h: Int, yData: ByteArray, uData: ByteArray, vData: ByteArray) {
        }

        /**
         * 将修复完成的MP4地址进行回传
         * @param newPath 重写建完成的MP4地址
         */
        fun fixComplete(newPath: String) {}

        /**
         * 画面尺寸
         */
        fun onSizeChange(hasCrop: Boolean, width: Float, height: Float, left: Float, top: Float, right: Float, bottom: Float) {}

        fun startFix() {}

        /** The video decoder was stopped: its last frame is no longer valid. */
        fun onReleaseDecoderVideo() {}

        /** what: MEDIA_INFO_START_RENDER once the first frame is decoded, MEDIA_INFO_ON_LOOP_COMPLETE after a loop. */
        fun onInfo(what: Int, extra: Int) {}
    }

    /**
     * MEDIA_INFO_START_RENDER is passed to onInfo as what, with extra set to 0.
     */
    companion object {
        const val MEDIA_INFO_START_RENDER = 3
        const val MEDIA_INFO_ON_LOOP_COMPLETE = 1001
    }

    fun changeVolume(volume: Float) {
        audioDecoder?.changeVolume(volume)
    }

    /**
     * Returns true only while neither decoder reports that it has stopped.
     */
    fun isPlaying(): Boolean {
        return !(videoDecoder.isStop() || audioDecoder.isStop())
    }

}
