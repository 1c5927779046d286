/*
 * Implements the extractor contract for audio only, passing every call to a single MMExtractor and
 * exposing its audio track format. The data source must be set before reads or seeks, and stop
 * ends use of the underlying extractor.
 */
package com.cytelix.core.player.extractor

import android.media.MediaFormat
import java.nio.ByteBuffer

class AudioExtractor : IExtractor {
    /**
     * One extractor per instance, created eagerly and shared by every delegating method.
     */
    private val mMediaExtractor: MMExtractor = MMExtractor()
    fun setDataSource(path: String) {
        mMediaExtractor.setDataSource(path)
    }

    override fun getFormat(): MediaFormat? {
        // Returns the audio track format, which may be null.
        return mMediaExtractor.audioFormat
    }

    override fun advance(): Boolean {
        return mMediaExtractor.advance()
    }

    override fun readBuffer(byteBuffer: ByteBuffer): Int {
        return mMediaExtractor.readBuffer(byteBuffer)
    }

    override fun getCurrentTimestamp(): Long {
        return mMediaExtractor.currentTimestamp
    }

    override fun getSampleFlag(): Int {
        return mMediaExtractor.sampleFlag
    }

    override fun seek(pos: Long): Long {
        return mMediaExtractor.seek(pos)
    }

    override fun seekTo(pos: Long, mode: Int): Long {
        // The interface's seekTo maps onto the two-argument seek, passing the mode through
        // unchanged.
        return mMediaExtractor.seek(pos, mode)
    }

    override fun setStartPos(pos: Long) {
        mMediaExtractor.setStartPos(pos)
    }

    override fun stop() {
        mMediaExtractor.stop()
    }
}
