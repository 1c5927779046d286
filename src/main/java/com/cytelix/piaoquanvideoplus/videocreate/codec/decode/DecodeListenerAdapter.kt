/*
 * Gives every DecodeListener callback a body, so subclasses override only the ones they need.
 * startFix, onData and onSizeChange pass on to the interface's default bodies, and the rest do
 * nothing.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.decode

import android.media.Image
import android.media.MediaCodec

import java.nio.ByteBuffer

open class DecodeListenerAdapter: BaseDecoder.DecodeListener {
    override fun startFix() {
        super.startFix()
    }

    /**
     * The fixed file's path is ignored here; a subclass must override this to use it.
     */
    override fun fixComplete(newPath: String) {
    }

    override fun onData(
        image: Image?,
        byteBuffer: ByteBuffer,
        mBufferInfo: MediaCodec.BufferInfo
    ) {
        super.onData(image, byteBuffer, mBufferInfo)
    }

    override fun onSizeChange(
        isFullScreen: Boolean,
        scaleX: Float,
        scaleY: Float,
        offsetX: Float,
        offsetY: Float,
        rotation: Float,
        alpha: Float
    ) {
        super.onSizeChange(isFullScreen, scaleX, scaleY, offsetX, offsetY, rotation, alpha)
    }

    /**
     * Errors are dropped unless a subclass overrides this.
     */
    override fun onError(e: Exception) {
    }

    override fun onPrepared() {
    }

    override fun onSeekStart() {
    }

    override fun onSeekComplete() {
    }

    /**
     * Progress and presentation time are ignored unless overridden.
     */
    override fun onProgress(progress: Int, pts: Long) {
    }
}
