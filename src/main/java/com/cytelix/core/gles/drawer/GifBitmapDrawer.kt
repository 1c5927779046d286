/*
 * Plays a GIF through a background decode thread that pushes each decoded frame into
 * BitmapDrawer's pending slot, so the GL thread only uploads and draws. A synchronized check keeps
 * the thread from starting twice, mRunning plus an interrupt stops it, and the first-frame flag
 * lets a listener registered late still receive onReady.
 */
package com.cytelix.core.gles.drawer

import android.graphics.Bitmap
import pl.droidsonroids.gif.GifDecoder
import pl.droidsonroids.gif.InputSource

/**
 * 逐帧播放 GIF 的绘制器：解码线程按帧更新图片，由 BitmapDrawer 画出。
 *
 * 预览（isMux = false）：创建即开始解码，按每帧时长播放，第一帧就绪时回调 OnDrawerListener.onReady；
 * loop 为 true 时循环播放，否则停在最后一帧。
 * 合成（isMux = true）：第一次 draw 时开始解码，每解出一帧调用 gifFrameListener.frameAvailable
 * （由合成方在回调里等待该帧编码完成），放完后以 isRend = true 再回调一次；loop 为 true 时一直循环，直到 release。
 */
class GifBitmapDrawer @JvmOverloads constructor(
    private val path: String,
    private val loop: Boolean = false,
    private val isMux: Boolean = false
) : BitmapDrawer(null) {

    interface GifFrameListener {
        /**
         * @param frameBitmap 当前帧；结束时为 null
         * @param isRend 是否已结束
         * @param delays 当前帧的展示时长（毫秒）
         */
        fun frameAvailable(frameBitmap: Bitmap?, isRend: Boolean, delays: Int)
    }

    var gifFrameListener: GifFrameListener? = null

    @Volatile
    private var mRunning = true

    @Volatile
    private var mFirstFrameReady = false
    private var mDecodeThread: Thread? = null

    init {
        if (!isMux) {
            startDecode()
        }
    }

    override fun setOnDrawerListener(listener: OnDrawerListener?) {
        super.setOnDrawerListener(listener)
        // If the first frame was decoded before this listener was set, the decode thread has
        // already passed its onReady call, so it is sent here instead.
        if (mFirstFrameReady) {
            listener?.onReady(path)
        }
    }

    override fun draw() {
        if (isMux && mDecodeThread == null) {
            startDecode()
        }
        super.draw()
    }

    @Synchronized
    private fun startDecode() {
        if (mDecodeThread != null) return
        mDecodeThread = Thread({ decodeLoop() }, "gif-decode").apply { start() }
    }

    private fun decodeLoop() {
        var decoder: GifDecoder? = null
        try {
            decoder = GifDecoder(InputSource.FileSource(path))
            val frameCount = decoder.numberOfFrames
            // One reusable bitmap receives every decoded frame, and a copy is handed on each time,
            // because the next seekToFrame overwrites this one while the GL thread may still be
            // uploading the previous copy.
            val frame = Bitmap.createBitmap(decoder.width, decoder.height, Bitmap.Config.ARGB_8888)
            do {
                for (i in 0 until frameCount) {
                    if (!mRunning) return
                    decoder.seekToFrame(i, frame)
                    val delay = decoder.getFrameDuration(i)
                    val copy = frame.copy(Bitmap.Config.ARGB_8888, false)
                    updateBitmap(copy)
                    if (!mFirstFrameReady) {
                        mFirstFrameReady = true
                        mOnDrawerListener?.onReady(path)
                    }
                    if (isMux) {
                        gifFrameListener?.frameAvailable(copy, false, delay)
                    } else {
                        // Preview pacing uses the frame's own duration, raised to at least 10 ms
                        // so a zero delay does not spin the thread.
                        Thread.sleep(delay.coerceAtLeast(10).toLong())
                    }
                }
            } while (loop && mRunning)
        } catch (e: InterruptedException) {
            return
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            decoder?.recycle()
        }
        // Sent when the frames run out or a decode error ends the loop, but not after release has
        // cleared mRunning or interrupted the thread.
        if (isMux && mRunning) {
            gifFrameListener?.frameAvailable(null, true, 0)
        }
    }

    /**
     * 停止解码线程
     */
    fun releaseGifPlayer() {
        mRunning = false
        mDecodeThread?.interrupt()
    }

    override fun release() {
        releaseGifPlayer()
        super.release()
    }
}
