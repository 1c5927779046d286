/*
 * Extracts audio and video samples from a local file by running ffprobe twice. setDataSource reads
 * the stream list with its extradata; the first sample access lazily reads every packet's
 * position, size, time and key flag. Sample bytes are then read straight from the file, and H.264
 * ones are rewritten from length-prefixed to start-code form. Per-track cursors hold each track's
 * next sample; current picks one selected track, and readSampleData, getSampleTime, getSampleFlags
 * and advance all act on it. setDataSource has to come first, since the lazy fields fix their
 * contents on first use.
 */
package com.cytelix.piaoquanvideoplus

import android.media.MediaExtractor
import android.media.MediaFormat
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer

/**
 * Stands in for a device's media extractor (MediaExtractor) on a file given by its path: Robolectric's own shadow
 * finds no track in a real file. Here Debian's ffprobe reads the file's audio and video tracks and their samples, and
 * each sample's bytes are read from the file where ffprobe says it lies. A track's format holds what a device's
 * extractor gives: mime, duration (µs), for video width, height, frame rate and, for H.264, csd-0/csd-1 (the SPS and
 * PPS, each after a start code); for audio sample rate, channel count, bit rate and csd-0 (AAC's AudioSpecificConfig
 * as the file holds it: ffmpeg's AAC-LC files carry 5 bytes, the 2-byte config and the SBR sync extension). Samples
 * come in the file's order with their presentation times (µs), H.264 ones in Annex-B form (each NAL after a start
 * code), the sync flag on key frames (every AAC access unit is one); of several selected tracks the one whose next
 * sample is earliest comes first. seekTo goes, on each selected track, to the last sync sample at or before the
 * time (SEEK_TO_PREVIOUS_SYNC, the mode the app asks). Only the members the app calls. Registered for all tests in
 * robolectric.properties.
 */
@Implements(MediaExtractor::class)
class ShadowMediaExtractor {
    /**
     * pos and size locate the packet's bytes in the file; timeUs is already in microseconds.
     */
    private class Sample(val timeUs: Long, val pos: Long, val size: Int, val sync: Boolean)

    private var path = ""
    private var streams = listOf<JSONObject>()
    private var file: RandomAccessFile? = null
    /**
     * The packet scan runs once, on the first sample access, using the path and streams from
     * setDataSource.
     */
    private val samples by lazy { readSamples() }
    /**
     * One next-sample index per track, sized by the streams known on first use.
     */
    private val cursors by lazy { IntArray(streams.size) }
    /** Each H.264 track's avcC NAL length size (null: its samples are read as they are), read once from its extradata. */
    private val nalLengthSizes by lazy { streams.map { if (it.getString("codec_name") == "h264") avcNalLengthSize(extradata(it)) else null } }
    /**
     * A sorted set: selecting a track twice is harmless, and ties in current go to the lowest
     * track index.
     */
    private val selected = sortedSetOf<Int>()

    @Implementation
    fun setDataSource(path: String) {
        // -show_data makes ffprobe include each stream's extradata as a hex dump, which
        // extradata() parses.
        val p = ProcessBuilder("ffprobe", "-v", "error", "-show_streams", "-show_data", "-of", "json", path).start()
        val out = p.inputStream.bufferedReader().readText()
        // Stdout is read fully before waitFor, so a large output cannot fill the pipe and stall
        // ffprobe. A file ffprobe cannot read exits non-zero and becomes an IOException.
        if (p.waitFor() != 0) throw IOException("Failed to instantiate extractor.")
        val all = JSONObject(out).getJSONArray("streams")
        // Tracks are numbered among audio and video streams only, without cover images, so a track
        // index may differ from ffprobe's stream index; readSamples maps one to the other.
        streams = (0 until all.length()).map { all.getJSONObject(it) }.filter {
            it.optString("codec_type") in listOf("audio", "video") && it.optJSONObject("disposition")?.optInt("attached_pic") != 1
        }
        this.path = path
        // Kept open for sample reads until release.
        file = RandomAccessFile(path, "r")
    }

    @Implementation
    fun getTrackCount(): Int = streams.size

    @Implementation
    fun getTrackFormat(index: Int): MediaFormat {
        val s = streams[index]
        val extra = extradata(s)
        val format = if (s.getString("codec_type") == "video") {
            MediaFormat.createVideoFormat(mime(s), s.getInt("width"), s.getInt("height")).apply {
                // avg_frame_rate is a fraction, rounded to the nearest integer: 30000/1001 gives
                // (30000 + 500) / 1001 = 30. 0/0, also the default when the field is missing, sets
                // no rate.
                val (num, den) = s.optString("avg_frame_rate", "0/0").split("/").map { it.toLong() }
                if (num > 0 && den > 0) setInteger(MediaFormat.KEY_FRAME_RATE, ((num + den / 2) / den).toInt())
                // Only an avcC record yields csd, so other video gets none.
                avcParameterSets(extra)?.let { (sps, pps) ->
                    setByteBuffer("csd-0", ByteBuffer.wrap(sps))
                    setByteBuffer("csd-1", ByteBuffer.wrap(pps))
                }
            }
        } else {
            MediaFormat.createAudioFormat(mime(s), s.getString("sample_rate").toInt(), s.getInt("channels")).apply {
                // bit_rate comes as a string and may be absent, in which case no bit rate is set.
                s.optString("bit_rate").toIntOrNull()?.let { setInteger(MediaFormat.KEY_BIT_RATE, it) }
                // The extradata is passed as it is, so its length follows the file.
                if (s.getString("codec_name") == "aac" && extra.isNotEmpty()) setByteBuffer("csd-0", ByteBuffer.wrap(extra))
            }
        }
        // duration_ts in stream ticks is preferred: 90000 ticks at time base 1/90000 is 1_000_000
        // µs. Otherwise duration in seconds is used, 2.5 giving 2_500_000; with neither, no
        // duration is set.
        val duration = s.optString("duration_ts").toLongOrNull()?.let { toUs(s, it) }
            ?: s.optString("duration").toDoubleOrNull()?.let { (it * 1_000_000).toLong() }
        duration?.let { format.setLong(MediaFormat.KEY_DURATION, it) }
        return format
    }

    @Implementation
    fun selectTrack(index: Int) {
        selected.add(index)
    }

    @Implementation
    fun readSampleData(buffer: ByteBuffer, offset: Int): Int {
        // With no selected track holding a sample, returns -1 and leaves the buffer untouched.
        val track = current() ?: return -1
        val sample = samples[track][cursors[track]]
        // The bytes come from the file at the packet's offset, not from ffprobe.
        val bytes = ByteArray(sample.size).also { file!!.seek(sample.pos); file!!.readFully(it) }
        val data = nalLengthSizes[track]?.let { annexB(bytes, it) } ?: bytes
        // The limit is opened to capacity before writing at offset; put throws
        // BufferOverflowException if the sample does not fit.
        buffer.limit(buffer.capacity()).position(offset)
        buffer.put(data)
        // Afterwards position is offset and limit is its end, so the caller reads exactly this
        // sample: offset 0 and 1500 bytes give position 0 and limit 1500.
        buffer.limit(offset + data.size).position(offset)
        return data.size
    }

    @Implementation
    fun getSampleTime(): Long = current()?.let { samples[it][cursors[it]].timeUs } ?: -1

    /**
     * -1 when no sample is left, as with getSampleTime.
     */
    @Implementation
    fun getSampleFlags(): Int = current()?.let { if (samples[it][cursors[it]].sync) MediaExtractor.SAMPLE_FLAG_SYNC else 0 } ?: -1

    /**
     * Moves only the track current picked; returns false once every selected track is exhausted.
     */
    @Implementation
    fun advance(): Boolean = current()?.let { cursors[it]++; true } ?: false

    @Implementation
    fun seekTo(timeUs: Long, mode: Int) {
        // Only selected tracks move; the others keep their cursors.
        selected.forEach { track ->
            val syncs = samples[track].indices.filter { samples[track][it].sync }
            // With sync samples at 0, 2_000_000 and 4_000_000 µs, a seek to 3_000_000 lands on the
            // 2_000_000 one. A seek before the first sync lands on the first, and a track with no
            // sync samples goes to 0.
            cursors[track] = syncs.lastOrNull { samples[track][it].timeUs <= timeUs } ?: syncs.firstOrNull() ?: 0
        }
    }

    @Implementation
    fun release() {
        file?.close()
        file = null
    }

    /** The selected track whose next sample is the earliest, as a device's extractor hands them out. */
    private fun current(): Int? = selected.filter { cursors[it] < samples[it].size }.minByOrNull { samples[it][cursors[it]].timeUs }

    private fun readSamples(): List<List<Sample>> {
        // Compact output gives one line per packet, with key=value fields separated by '|'.
        val p = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "packet=stream_index,pts,dts,size,pos,flags", "-of", "compact", path).start()
        val lines = p.inputStream.bufferedReader().readLines()
        p.waitFor()
        // ffprobe's stream index for each kept track, used to map a packet to its track.
        val byIndex = streams.map { it.getInt("index") }
        val tracks = streams.map { mutableListOf<Sample>() }
        lines.filter { it.startsWith("packet|") }.forEach { line ->
            val e = line.split("|").mapNotNull { it.split("=", limit = 2).takeIf { kv -> kv.size == 2 } }.associate { it[0] to it[1] }
            // A packet of a skipped stream gives -1, which the check below drops.
            val track = byIndex.indexOf(e["stream_index"]?.toInt())
            // Packets with no file position or no time at all are skipped, since there are no
            // bytes or time to give.
            val pos = e["pos"]?.toLongOrNull() ?: return@forEach
            val pts = e["pts"]?.toLongOrNull() ?: e["dts"]?.toLongOrNull() ?: return@forEach
            // The flags field starts with K on key frames.
            if (track >= 0) tracks[track].add(Sample(toUs(streams[track], pts), pos, e.getValue("size").toInt(), e["flags"]?.startsWith("K") == true))
        }
        return tracks
    }

    private fun toUs(stream: JSONObject, ticks: Long): Long {
        val (num, den) = stream.getString("time_base").split("/").map { it.toLong() }
        // Multiplying before dividing keeps precision in integer arithmetic: 3003 ticks at 1/90000
        // give 3003 × 1_000_000 / 90000 = 33_366 µs.
        return ticks * 1_000_000 * num / den
    }

    private fun mime(s: JSONObject): String = when (val codec = s.getString("codec_name")) {
        "h264" -> MediaFormat.MIMETYPE_VIDEO_AVC
        "hevc" -> MediaFormat.MIMETYPE_VIDEO_HEVC
        "mpeg4" -> MediaFormat.MIMETYPE_VIDEO_MPEG4
        "aac" -> MediaFormat.MIMETYPE_AUDIO_AAC
        "mp3" -> MediaFormat.MIMETYPE_AUDIO_MPEG
        else -> s.getString("codec_type") + "/" + codec
    }

    /** The stream's extradata, from ffprobe's hex dump ("00000000: 0164 000d ...  .d.."). */
    private fun extradata(s: JSONObject): ByteArray = s.optString("extradata").lines().filter { it.length > 10 }
        .joinToString("") { it.substring(10, minOf(it.length, 49)).replace(" ", "") }
        .chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    /** avcC's NAL length size, or null when the extradata is not an avcC record. */
    private fun avcNalLengthSize(avcC: ByteArray): Int? = if (avcC.size > 6 && avcC[0].toInt() == 1) (avcC[4].toInt() and 3) + 1 else null

    /** avcC's SPS and PPS, each after a start code. */
    private fun avcParameterSets(avcC: ByteArray): Pair<ByteArray, ByteArray>? {
        // An avcC record holds version 1, then profile, compatibility and level bytes, then a byte
        // whose low 2 bits are the NAL length size minus 1, so the parameter set lists start at
        // byte 5.
        if (avcNalLengthSize(avcC) == null) return null
        val sets = listOf(ByteArrayOutputStream(), ByteArrayOutputStream())
        var at = 5
        sets.forEachIndexed { i, out ->
            val count = avcC[at++].toInt() and (if (i == 0) 0x1f else 0xff)
            repeat(count) {
                // Each set is prefixed by a 16-bit big-endian length: bytes 0x00 0x19 give a
                // 25-byte SPS.
                val length = ((avcC[at].toInt() and 0xff) shl 8) or (avcC[at + 1].toInt() and 0xff)
                out.write(START_CODE)
                out.write(avcC, at + 2, length)
                at += 2 + length
            }
        }
        return sets[0].toByteArray() to sets[1].toByteArray()
    }

    /** Length-prefixed NAL units as Annex-B, each after a start code. */
    private fun annexB(sample: ByteArray, lengthSize: Int): ByteArray {
        val out = ByteArrayOutputStream()
        var at = 0
        // Stops when fewer than lengthSize bytes remain, so trailing bytes are dropped.
        while (at + lengthSize <= sample.size) {
            var length = 0
            // Big-endian length over lengthSize bytes: with 4 and bytes 00 00 01 2C the length is
            // 300.
            repeat(lengthSize) { length = (length shl 8) or (sample[at + it].toInt() and 0xff) }
            out.write(START_CODE)
            // A length running past the sample is cut to what is left, and the loop ends after it.
            out.write(sample, at + lengthSize, minOf(length, sample.size - at - lengthSize))
            at += lengthSize + length
        }
        return out.toByteArray()
    }

    companion object {
        /**
         * The 4-byte start code put before every NAL, in csd and samples alike.
         */
        private val START_CODE = byteArrayOf(0, 0, 0, 1)
    }
}
