/*
 * Records each H.264 or AAC sample's bytes and time as the app writes them, then turns that record
 * into an MP4 when the muxer stops. addTrack and writeSampleData first pass every call on to
 * MediaMuxer's own code, then append to formats and samples. stop reads both lists once and writes
 * each track that has samples to a side file beside the target path. It then runs ffmpeg over
 * those files to overwrite the target. ivf and mkv build the side files, and mkv nests its data
 * through element and number.
 */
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
 * Stands in for a device's MP4 muxer (MediaMuxer) holding H.264 and AAC tracks, as the create job's video and a clip's
 * sound are written. Robolectric's ShadowMediaMuxer writes each sample's bytes one after the other and drops its time:
 * the file is a bare stream, which holds no times, so ffprobe reads no length from it. Here such a muxer's samples are
 * kept with their times too, each track in a file that holds them (H.264 in IVF: size, time in µs, bytes; AAC in
 * Matroska, its AudioSpecificConfig from csd-0), and stop() has Debian's ffmpeg copy them into the MP4 the app asked
 * for, as a device's MP4 writer gives it: the first sample of all at 0 and each track as far after it as it starts,
 * empty samples left out, a video track's last sample lasting as long as the one before it (ffmpeg alone would guess
 * it from the frame rate). Muxers with other tracks stay as Robolectric writes them. Registered for all tests in
 * robolectric.properties.
 */
@Implements(MediaMuxer::class)
class ShadowMp4Muxer : ShadowMediaMuxer() {
    /**
     * The MediaMuxer this shadow stands behind; every reflector call goes to it.
     */
    @RealObject
    private lateinit var muxer: MediaMuxer
    /**
     * Set by the constructor; stop writes the MP4 over this path and names its side files after
     * it, for example out.mp4.0.ivf.
     */
    private var path = ""
    /**
     * formats and samples each gain one entry per addTrack, so the same position in both belongs
     * to the same call; writeSampleData and stop index them by track number.
     */
    private val formats = mutableListOf<MediaFormat>()
    /**
     * For each track, the (presentation time in µs, bytes) of every non-empty sample, in the order
     * written.
     */
    private val samples = mutableListOf<MutableList<Pair<Long, ByteArray>>>()

    @Implementation
    override fun __constructor__(path: String, format: Int) {
        super.__constructor__(path, format)
        this.path = path
    }

    /**
     * The real addTrack runs first, so a call it rejects throws before anything is recorded here.
     */
    @Implementation
    fun addTrack(format: MediaFormat): Int = reflector(Muxer::class.java, muxer).addTrack(format).also { formats.add(format); samples.add(mutableListOf()) }

    @Implementation
    fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Robolectric's own write still happens, so the bare stream exists even for muxers that
        // stop leaves alone.
        reflector(Muxer::class.java, muxer).writeSampleData(track, buffer, info)
        // duplicate() gives the copy its own position, so the caller's buffer is left where it
        // was; zero-size samples are never kept, which keeps empty samples out of the MP4.
        if (info.size > 0) samples[track].add(info.presentationTimeUs to ByteArray(info.size).also { buffer.duplicate().position(info.offset).get(it) })
    }

    @Implementation
    fun stop() {
        // The real stop runs first, so the MP4 that ffmpeg writes afterwards replaces the bare
        // stream at the same path.
        reflector(Muxer::class.java, muxer).stop()
        val mimes = formats.map { it.getString(MediaFormat.KEY_MIME) }
        // Only muxers whose every track is H.264 or AAC are converted; a muxer with no tracks, or
        // with any other type, keeps Robolectric's output.
        if (mimes.isEmpty() || !mimes.all { it == MediaFormat.MIMETYPE_VIDEO_AVC || it == MediaFormat.MIMETYPE_AUDIO_AAC }) return
        // Tracks with no samples get no input, so ffmpeg's input numbers can differ from track
        // numbers: with an empty track 0 and a full track 1, track 1 becomes input 0.
        val tracks = samples.indices.filter { samples[it].isNotEmpty() }
        // The earliest first time among the kept tracks, or nothing to convert when none are kept.
        // Example: video from 33,000 µs and audio from 0 give start 0, so the video input gets
        // -itsoffset 33000us and the audio 0us.
        val start = tracks.minOfOrNull { samples[it][0].first } ?: return
        val args = mutableListOf("ffmpeg", "-v", "error", "-y")
        val files = tracks.map { track ->
            val avc = mimes[track] == MediaFormat.MIMETYPE_VIDEO_AVC
            val file = File("$path.$track." + if (avc) "ivf" else "mkv").apply { writeBytes(if (avc) ivf(samples[track]) else mkv(formats[track], samples[track])) }
            // ffmpeg starts each input at 0: a track starting later is put back as far after the first sample of all
            args += listOf("-itsoffset", "${samples[track][0].first - start}us", "-i", file.path)
            file
        }
        // Each -map takes input i in input order. -c copy writes the samples unchanged. The setts
        // filter, which -bsf:v applies to video only, sets each video packet's duration to the gap
        // from the packet before it.
        args += tracks.indices.flatMap { listOf("-map", "$it") } + listOf("-c", "copy", "-bsf:v", "setts=duration=PTS-PREV_INPTS", "-f", "mp4", path)
        // waitFor holds stop until ffmpeg exits, so the MP4 is complete when the app's stop call
        // returns.
        ProcessBuilder(args).inheritIO().start().waitFor()
        files.forEach { it.delete() }
    }

    private fun ivf(samples: List<Pair<Long, ByteArray>>): ByteArray {
        val out = ByteArrayOutputStream()
        // IVF's file header: fourcc H264, time base 1/1000000
        out.write(ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).put("DKIF".toByteArray()).putShort(0).putShort(32)
            .put("H264".toByteArray()).putInt(0).putInt(1_000_000).putInt(1).array())
        // Each sample's head is 12 bytes, an Int size then a Long time, little-endian like the
        // header; a 5,000-byte sample at 40,000 µs starts 88 13 00 00 40 9C 00 00 00 00 00 00.
        samples.forEach { (time, bytes) -> out.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.size).putLong(time).array() + bytes) }
        return out.toByteArray()
    }

    /** Matroska with times in µs: the AAC track, then a cluster for each sample (its time, one block). */
    private fun mkv(format: MediaFormat, samples: List<Pair<Long, ByteArray>>): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(element(0x1A45DFA3, element(0x4282, "matroska".toByteArray())))
        // the segment, its size left unknown
        out.write(ByteBuffer.allocate(12).putInt(0x18538067).putLong(0x01FFFFFFFFFFFFFF).array())
        out.write(element(0x1549A966, element(0x2AD7B1, number(1000))))
        // duplicate() reads csd-0 without moving the format's own buffer; an AAC format with no
        // csd-0 throws here.
        val csd = format.getByteBuffer("csd-0")!!.duplicate()
        out.write(element(0x1654AE6B, element(0xAE, element(0xD7, number(1)), element(0x73C5, number(1)), element(0x83, number(2)),
            element(0x86, "A_AAC".toByteArray()), element(0x63A2, ByteArray(csd.remaining()).also { csd.get(it) }),
            element(0xE1, element(0xB5, ByteBuffer.allocate(8).putDouble(format.getInteger(MediaFormat.KEY_SAMPLE_RATE).toDouble()).array()),
                element(0x9F, number(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT).toLong()))))))
        // One cluster per sample, each holding the sample's time and a single block made of a
        // fixed 4-byte prefix followed by the sample's bytes.
        samples.forEach { (time, bytes) -> out.write(element(0x1F43B675, element(0xE7, number(time)), element(0xA3, byteArrayOf(0x81.toByte(), 0, 0, 0x80.toByte()) + bytes))) }
        return out.toByteArray()
    }

    /** An EBML element: its id, its size in 8 bytes, its body. */
    private fun element(id: Int, vararg body: ByteArray): ByteArray {
        val data = body.fold(ByteArray(0), ByteArray::plus)
        // The size is written as 0x01 followed by seven bytes of length, EBML's 8-byte size form:
        // a 5-byte body gives 01 00 00 00 00 00 00 05.
        val head = ByteBuffer.allocate(12).putInt(id).putLong(0x0100000000000000L or data.size.toLong()).array()
        // Leading zero bytes of the id are cut: 0xAE has 24 leading zero bits, so 3 of its 4 bytes
        // go; 0x4282 keeps 2 bytes and 0x1A45DFA3 keeps all 4.
        return head.copyOfRange(Integer.numberOfLeadingZeros(id) / 8, 12) + data
    }

    /**
     * Always 8 bytes, big-endian (ByteBuffer's default order), whatever the size of the value.
     */
    private fun number(value: Long): ByteArray = ByteBuffer.allocate(8).putLong(value).array()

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
