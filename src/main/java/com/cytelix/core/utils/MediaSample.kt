/*
 * Copies one sample's bytes and BufferInfo into its own storage, so the sample stays valid after
 * the source buffer is reused.
 */
package com.cytelix.core.utils

import android.media.MediaCodec

import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Wrapper of media data, holding a copy of the sample buffer.
 */

class MediaSample(targetTrack: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
    val info = MediaCodec.BufferInfo()
    val buffer: ByteBuffer
    val targetTrack: Int

    init {
        // Offset becomes 0 because the copy starts at index 0.
        this.info.set(0, info.size, info.presentationTimeUs, info.flags)
        this.targetTrack = targetTrack
        this.buffer = ByteBuffer.allocate(buffer.capacity())
        // put copies from the source's position to its limit; flip makes the copy readable from 0.
        this.buffer.put(buffer)
        (this.buffer as Buffer).flip()
    }
}
