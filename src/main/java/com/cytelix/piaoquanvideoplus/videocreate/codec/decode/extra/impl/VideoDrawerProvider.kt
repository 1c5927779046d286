/*
 * Supplies a video layer to the GL drawing pipeline. A VideoDrawer owns a texture whose
 * SurfaceTexture is wrapped in a Surface, and a VideoDecoder for the given path renders its frames
 * into that Surface. Construction sizes and rotates the drawer from the file's metadata, then
 * starts decoding from startTime right away as a ThreadUtils task. The provider also listens to
 * its own decoder: onPrepared marks it ready, tells mOnDrawerProviderListener and, if
 * pauseWhenPrepared is set, halts the decoder until readyGo or resume is called. resetAndPrepare
 * reuses the same decoder for a new start time.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.decode.extra.impl

import android.media.Image
import android.media.MediaCodec
import android.util.Log
import android.view.Surface
import com.cytelix.core.gles.drawer.IDrawer
import com.cytelix.core.gles.drawer.MaterialDrawerProvider
import com.cytelix.core.gles.drawer.VideoDrawer
import com.cytelix.core.utils.ExifInterfaceCompat
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Rotation
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.BaseDecoder
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.VideoDecoder
import com.cytelix.piaoquanvideoplus.videocreate.opengl.OpenGLTools
import java.nio.ByteBuffer

/**
 * @Description  视频解码的提供者
 */
class VideoDrawerProvider(surfaceWidth: Int, surfaceHeight: Int, path: String, startTime: Long, private var pauseWhenPrepared: Boolean = false,
    override var drawerPartIndex: Int) :
    MaterialDrawerProvider(drawerPartIndex), BaseDecoder.DecodeListener {
    private lateinit var mVideoDrawer: VideoDrawer
    private lateinit var mVideoDecoder: VideoDecoder
    private val surfaceWidth = surfaceWidth
    private val surfaceHeight = surfaceHeight
    private val path = path
    private val startTime = startTime
    /**
     * Never reassigned in this class, so every setStartTime and resetAndSeek call here passes
     * false.
     */
    private var isSyncSeekResultTime = false
    /**
     * Wall-clock millis taken when resetAndPrepare begins. It is -1 when no reset is pending:
     * after construction and again in onPrepared.
     */
    private var resetAndPrepareStartTime = 0L

    init {
        mVideoDrawer = VideoDrawer()
        mVideoDrawer.setWorldSize(surfaceWidth, surfaceHeight)
        val id = OpenGLTools.createTextureIds(1)
        mVideoDrawer.setTextureID(id[0])
        val rotation = Rotation.fromInt(ExifInterfaceCompat.getMediaMetadataOrientation(path))
        mVideoDrawer.setRotation(rotation)

        val mediaMetadataWidthHeight = ExifInterfaceCompat.getMediaMetadataWidthHeight(path)
        mVideoDrawer.setViewSize(mediaMetadataWidthHeight[0], mediaMetadataWidthHeight[1])

        // Decoder output goes to a Surface over the drawer's SurfaceTexture, so decoded frames
        // land in the texture id created above.
        mVideoDecoder = VideoDecoder(
                path,
                null,
                Surface(mVideoDrawer.surfaceTexture)
        )

        mVideoDecoder.mDecodeListener = this
        mVideoDecoder.setAutoReplay(true)
        startPrepare()
        resetAndPrepareStartTime = -1

    }


    fun getCurrentVideoPath(): String {
        return path
    }

    override fun isPrepared(): Boolean {
        return mPrepared
    }


    override fun getDrawer(): IDrawer {
        return mVideoDrawer
    }


    /**
     * Clears mPrepared before seeking, so isPrepared returns false until the decoder calls
     * onPrepared again. With the default flag, the provider then pauses as soon as it is prepared.
     */
    fun resetAndPrepare(newStartTime: Long, sPauseWhenPrepared: Boolean = true, drawerPartIndex: Int) {
        Log.e("resetAndPrepare", "startTime = ${newStartTime}")
        resetAndPrepareStartTime = System.currentTimeMillis()
        mPrepared = false
        pauseWhenPrepared = sPauseWhenPrepared
        this.drawerPartIndex = drawerPartIndex
        mVideoDecoder.resetAndSeek(newStartTime, 0, isSyncSeekResultTime)
    }

    fun canReUse(): Boolean {
        return mVideoDecoder.isCanReUse()
    }

    /**
     * Always uses the constructor's startTime; any later start time goes through resetAndPrepare
     * instead.
     */
    override fun startPrepare() {
        mVideoDecoder.setStartTime(startTime, 0, isSyncSeekResultTime)
        ThreadUtils.addTask("", mVideoDecoder)
    }

    /**
     * setRunStatus(true) pauses the decoder and false lets it run, as pause and resume show.
     * Clearing the flag here also stops a later onPrepared from pausing it again.
     */
    override fun readyGo() {
        pauseWhenPrepared = false
        mVideoDecoder.setRunStatus(false)
    }


    override fun onPrepared() {
        mPrepared = true
        mOnDrawerProviderListener?.onPrepared()
        resetAndPrepareStartTime = -1
        if (pauseWhenPrepared) {
            mVideoDecoder.setRunStatus(true)
        }

    }

    override fun onData(image: Image?, byteBuffer: ByteBuffer, mBufferInfo: MediaCodec.BufferInfo) {
        super.onData(image, byteBuffer, mBufferInfo)
    }

    override fun onProgress(progress: Int, pts: Long) {}

    override fun onSeekStart() {}
    override fun onSizeChange(hasCrop: Boolean, width: Float, height: Float, left: Float, top: Float, right: Float, bottom: Float) {
        super.onSizeChange(hasCrop, width, height, left, top, right, bottom)
        LogUtils.d("onSizeChange", "实际的宽高是 width" + width + " height=" + height + " viewWidth=" + mVideoDrawer.getMViewWidth() + " viewHeight=" + mVideoDrawer.getMViewHeight() + " left=${left} top=${top} right=${right} bottom=${bottom}")
    }

    override fun onError(e: Exception) {}

    /**
     * Stops the decoder before releasing the drawer, which owns the texture that the decoder's
     * Surface feeds.
     */
    override fun release() {
        super.release()
        mVideoDecoder.stop()
        mVideoDrawer.release()
    }

    override fun onSeekComplete() {}

    override fun getExtDrawer(): IDrawer? {
        return null
    }

    override fun pause() {
        mVideoDecoder.setRunStatus(true)
    }

    override fun resume() {
        mVideoDecoder.setRunStatus(false)
    }


    override fun startFix() {
        super.startFix()
    }

    override fun fixComplete(newPath: String) {
    }


}
