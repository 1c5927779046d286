/*
 * Passes GIF frames to the muxer's render side one at a time under one shared lock. For each
 * frame, the GIF thread stores the frame delay, signals renderCondition and waits on
 * gifDecodeCondition until the render side lets it go on. The end report sets the shared end flag
 * and a last delay covering the time left in the entity, then signals without waiting. The Ref
 * fields are the state shared with the render side.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import android.graphics.Bitmap
import android.util.Log

import com.cytelix.core.gles.drawer.GifBitmapDrawer
import com.cytelix.core.gles.egl.EGLSurfaceHolder

import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

internal class GifFrameDrawListener(
    private val lock: ReentrantLock,
    private val gifFrameInterval: Ref.IntRef,
    private val frameDelayTime: Ref.LongRef,
    private val renderCondition: Condition,
    private val gifDecodeCondition: Condition,
    private val end: Ref.BooleanRef,
    private val frameDrawEntity: VideoMuxer.FrameDrawEntity,
    private val videoMuxer: VideoMuxer,
    private val currentFrameDrawer: VideoMuxer.FrameDrawEntity,
    private val eGLSurfaceHolder: EGLSurfaceHolder
) : GifBitmapDrawer.GifFrameListener {

    override fun frameAvailable(frameBitmap: Bitmap?, isRend: Boolean, delays: Int) {
        // isRend true means the GIF has ended; otherwise the frame's delay is passed on with
        // position 0. The bitmap is not used here.
        if (isRend) onEnd() else onFrameAvailable(0, delays)
    }

    /**
     * Runs on the GIF decode thread. It wakes the renderer, then blocks on gifDecodeCondition
     * until signalled. await frees the lock while waiting.
     */
    fun onFrameAvailable(position: Int, frameDelay: Int) {
        try {
            lock.lock()
            gifFrameInterval.element =
                min(gifFrameInterval.element, max(gifFrameInterval.element, frameDelay))
            // Written while the lock is held, so the renderer sees the value once it retakes the
            // lock.
            frameDelayTime.element = frameDelay.toLong()
            renderCondition.signal()
            gifDecodeCondition.await()
        } finally {
            // Reached only after await returns, since await takes the lock back before it returns.
            lock.unlock()
        }
    }

    fun onEnd() {
        try {
            lock.lock()
            // Unlike onFrameAvailable this does not await, so the GIF thread is not held.
            end.element = true
            // The final delay is the remaining time, clamped so it is never negative.
            frameDelayTime.element = max(0L, frameDrawEntity.endTimestamp - videoMuxer.mPts)
            renderCondition.signal()
            // Logged at error level on every end, with the values just used.
            Log.e(
                videoMuxer.TAG,
                "Gif Error onEnd!  mPts = ${videoMuxer.mPts} " +
                        ", endTimestamp = ${frameDrawEntity.endTimestamp} " +
                        ", frameDelayTime = ${frameDelayTime.element}"
            )
        } finally {
            lock.unlock()
        }
    }
}
