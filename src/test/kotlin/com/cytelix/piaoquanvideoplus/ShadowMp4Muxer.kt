package com.cytelix.piaoquanvideoplus

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaMuxer
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Stands in for a device's MP4 muxer (MediaMuxer) holding one H.264 track, as the create job's video is written.
 * Robolectric's ShadowMediaMuxer writes each sample's bytes one after the other and drops its time: the file is a bare
 * H.264 stream, which holds no times, so ffprobe reads no length from it. Here such a muxer's samples are kept with
 * their times too (IVF-framed: size, time in µs, bytes) and stop() has Debian's ffmpeg copy them into the MP4 the app
 * asked for, the last sample lasting as long as the one before it (as a device's MP4 writer gives it; ffmpeg alone
 * would guess it from the frame rate). Muxers with other tracks stay as Robolectric writes them. Registered for all tests in robolectric.properties.
 */
@Implements(MediaMuxer::class)
class ShadowMp4Muxer : ShadowMediaMuxer() {
    @RealObject
    private lateinit var muxer: MediaMuxer
    private var path = ""
    private val mimes = mutableListOf<String?>()
    private val samples = ByteArrayOutputStream()

    @Implementation
    override fun __constructor__(path: String, format: Int) {
        super.__constructor__(path, format)
        this.path = path
    }

    @Implementation
    fun addTrack(format: MediaFormat): Int = reflector(Muxer::class.java, muxer).addTrack(format).also { mimes.add(format.getString(MediaFormat.KEY_MIME)) }

    @Implementation
    fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        reflector(Muxer::class.java, muxer).writeSampleData(track, buffer, info)
        samples.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(info.size).putLong(info.presentationTimeUs).array())
        samples.write(ByteArray(info.size).also { buffer.duplicate().position(info.offset).get(it) })
    }

    @Implementation
    fun stop() {
        reflector(Muxer::class.java, muxer).stop()
        if (mimes != listOf(MediaFormat.MIMETYPE_VIDEO_AVC)) return
        // IVF's file header: fourcc H264, time base 1/1000000
        val header = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).put("DKIF".toByteArray()).putShort(0).putShort(32)
            .put("H264".toByteArray()).putInt(0).putInt(1_000_000).putInt(1).array()
        val ivf = File("$path.ivf").apply { writeBytes(header + samples.toByteArray()) }
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", ivf.path, "-c", "copy", "-bsf:v", "setts=duration=PTS-PREV_INPTS", "-f", "mp4", path).inheritIO().start().waitFor()
        ivf.delete()
    }

    @ForType(MediaMuxer::class)
    interface Muxer {
        @Direct
        fun addTrack(format: MediaFormat): Int

        @Direct
        fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo)

        @Direct
        fun stop()
    }
}
