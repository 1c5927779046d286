/*
 * Makes an AAC encoder appear in the codec list and supplies byte-buffer AAC codecs, each backed
 * by an ffmpeg child process. The list shadow reads Robolectric's registered infos on every call
 * and appends one fixed encoder entry, so counts and indices agree with what tests add. Decoder
 * and Encoder start ffmpeg in onConfigured and are then fed one buffer per process call. Each call
 * writes to ffmpeg's stdin and blocks reading its stdout, so the strict write-then-read order
 * keeps the pipe in step. A shared Cleaner destroys a process once its codec object is collected.
 */
package com.cytelix.piaoquanvideoplus

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.util.ReflectionHelpers
import java.lang.ref.Cleaner
import java.nio.ByteBuffer

/**
 * Stands in for a device's codec list (MediaCodecList) holding its AAC encoder. Robolectric's list (ShadowMediaCodecList)
 * holds only what a test adds; here the host's AAC encoder ([AacCodecs]) is listed after those, as a device lists its
 * own. Registered for all tests in robolectric.properties.
 */
@Implements(MediaCodecList::class)
class ShadowAacCodecList {
    companion object {
        /**
         * Advertises AAC at 48 kHz stereo, as an encoder only, so a search for an AAC encoder by
         * mime finds this entry.
         */
        private val aacEncoder: MediaCodecInfo = MediaCodecInfoBuilder.newBuilder().setName("host.aac.encoder").setIsEncoder(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2)).build())
            .build()

        /**
         * Read fresh on each call rather than cached, so codecs a test registers later are seen;
         * the host encoder is always last, at index size - 1.
         */
        private fun infos(): List<MediaCodecInfo> =
            ReflectionHelpers.getStaticField<List<MediaCodecInfo>>(ShadowMediaCodecList::class.java, "mediaCodecInfos") + aacEncoder

        @JvmStatic
        @Implementation
        fun native_getCodecCount(): Int = infos().size

        @JvmStatic
        @Implementation
        fun getNewCodecInfoAt(index: Int): MediaCodecInfo = infos()[index]

        @JvmStatic
        @Implementation
        fun native_getGlobalSettings(): Map<String, Any> = HashMap()
    }
}

/**
 * Stands in for a device's AAC (AAC-LC, "audio/mp4a-latm") decoder and encoder fed through byte buffers, as
 * ShadowSurfaceEncoder makes them (its one MediaCodec shadow): each codec runs one Debian ffmpeg, fed through a pipe.
 * The decoder takes raw access units (configured with csd-0) and gives each one's 1024 PCM frames, 16-bit interleaved;
 * the encoder takes such PCM and gives raw access units, its output format carrying csd-0. Robolectric hands a codec's
 * output to the input it was queued with, so the encoder gives at most one access unit for each input: ffmpeg's
 * encoder gives a frame's access unit once the next frame is in (its first unit is the priming one), so fed one
 * frame at a time it gives an empty buffer for the first and one unit for each after; a device's MP4 writer
 * (ShadowMp4Muxer) leaves empty samples out.
 */
object AacCodecs {
    /**
     * Sampling-frequency table of AudioSpecificConfig in index order. The encoder writes a rate's
     * position here as the 4-bit index, so 48000 gives 3 and 44100 gives 4.
     */
    private val rates = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
    private val cleaner = Cleaner.create()

    /**
     * CodecConfig takes the input and output buffer sizes: 64 KiB each here, enough for one access
     * unit in and 1024 frames of PCM out.
     */
    fun decoder() = CodecConfig(1 shl 16, 1 shl 16, Decoder())

    fun encoder() = CodecConfig(1 shl 18, 1 shl 16, Encoder())

    /**
     * -probesize 32 and -analyzeduration 0 make ffmpeg start on the first bytes instead of
     * buffering input to probe it, which would stall the one-in, one-out exchange. The Cleaner
     * action captures only the process, not the owner, so the owner can still become unreachable
     * and the process is destroyed then.
     */
    private fun ffmpeg(owner: Any, vararg args: String): Process =
        ProcessBuilder(listOf("ffmpeg", "-v", "error", "-probesize", "32", "-analyzeduration", "0") + args)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start().also { cleaner.register(owner, it::destroy) }

    /**
     * Drains the buffer from position to limit, leaving its position at the limit.
     */
    private fun bytes(buffer: ByteBuffer) = ByteArray(buffer.remaining()).also { buffer.get(it) }

    private class Decoder : CodecConfig.Codec {
        private lateinit var ffmpeg: Process
        private var type = 0
        private var index = 0
        private var channels = 0

        override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
            // AudioSpecificConfig: object type (5 bits), sampling frequency index (4), channel configuration (4)
            val csd = format.getByteBuffer("csd-0")!!.duplicate()
            // duplicate() keeps these reads from moving the format's own buffer. The first two csd
            // bytes form one big-endian 16-bit value: 0x12 0x10 gives 0x1210, so type = 2
            // (AAC-LC), index = (0x1210 shr 7) and 15 = 4 (44100), channels = (0x1210 shr 3) and
            // 15 = 2.
            val config = ((csd.get().toInt() and 0xff) shl 8) or (csd.get().toInt() and 0xff)
            type = config shr 11
            index = (config shr 7) and 15
            channels = (config shr 3) and 15
            // ffmpeg reads ADTS on stdin and writes raw 16-bit little-endian PCM on stdout.
            ffmpeg = ffmpeg(this, "-f", "aac", "-i", "pipe:0", "-f", "s16le", "pipe:1")
        }

        override fun process(input: ByteBuffer, output: ByteBuffer) {
            // An empty input, such as an end-of-stream buffer, writes nothing and leaves output
            // empty; the read below would otherwise block with nothing to answer.
            if (!input.hasRemaining()) return
            val unit = bytes(input)
            // the unit in ADTS (header without CRC), which ffmpeg reads from a pipe one unit at a time
            val length = unit.size + 7
            // Bytes 0–1 hold the sync word and the MPEG-4, no-CRC flags. Byte 2 holds the profile
            // (object type minus 1), the frequency index and the top channel bit. The 13-bit
            // length is spread over bytes 3–5; for 307, byte 4 is (307 shr 3) and 0xff = 38 and
            // byte 5 is (3 shl 5) or 0x1f = 0x7f. The rest is buffer fullness 0x7FF and zero extra
            // blocks.
            val header = intArrayOf(0xff, 0xf1, ((type - 1) shl 6) or (index shl 2) or (channels shr 2), ((channels and 3) shl 6) or (length shr 11),
                (length shr 3) and 0xff, ((length and 7) shl 5) or 0x1f, 0xfc)
            // Header and unit go in one write and are flushed, so ffmpeg has the whole frame
            // before this thread blocks on its output.
            ffmpeg.outputStream.run { write(header.map { it.toByte() }.toByteArray() + unit); flush() }
            // Blocks until one frame's PCM is back, 1024 samples × channels × 2 bytes (4096 for
            // stereo); readNBytes returns fewer only at end of stream.
            output.put(ffmpeg.inputStream.readNBytes(1024 * channels * 2))
        }
    }

    private class Encoder : CodecConfig.Codec {
        private lateinit var ffmpeg: Process
        /**
         * PCM bytes in one 1024-sample frame, the unit the encoder counts in.
         */
        private var frameBytes = 0
        /**
         * PCM bytes written to ffmpeg so far; made counts access units read back.
         */
        private var fed = 0L
        private var made = 0L
        /**
         * Units read from ffmpeg and not yet handed out, at most one leaving per process call.
         */
        private val units = ArrayDeque<ByteArray>()

        override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
            val rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            frameBytes = 1024 * channels * 2
            // the output format (Robolectric's is the configured one) carries the AudioSpecificConfig: AAC-LC
            val config = (2 shl 11) or (rates.indexOf(rate) shl 7) or (channels shl 3)
            format.setByteBuffer("csd-0", ByteBuffer.wrap(byteArrayOf((config shr 8).toByte(), config.toByte())))
            // ADTS output, so each unit's length can be read from its header below. KEY_BIT_RATE
            // has to be set in the format, or getInteger throws.
            ffmpeg = ffmpeg(this, "-f", "s16le", "-ar", "$rate", "-ac", "$channels", "-i", "pipe:0",
                "-c:a", "aac", "-b:a", "${format.getInteger(MediaFormat.KEY_BIT_RATE)}", "-f", "adts", "pipe:1")
        }

        override fun process(input: ByteBuffer, output: ByteBuffer) {
            val pcm = bytes(input)
            ffmpeg.outputStream.run { write(pcm); flush() }
            fed += pcm.size
            // ffmpeg gives a frame's access unit once the next frame is in
            while (made < fed / frameBytes - 1) {
                val header = ffmpeg.inputStream.readNBytes(7)
                // The 13-bit ADTS length, header included. Bytes 3, 4, 5 = 0x80, 0x26, 0x7f give
                // (0 shl 11) or (38 shl 3) or 3 = 307, leaving 300 bytes of unit.
                val length = ((header[3].toInt() and 3) shl 11) or ((header[4].toInt() and 0xff) shl 3) or ((header[5].toInt() and 0xff) shr 5)
                // Only the raw unit is kept and its header is dropped, the same form the decoder
                // takes as input.
                units.add(ffmpeg.inputStream.readNBytes(length - 7))
                made++
            }
            units.removeFirstOrNull()?.let { output.put(it) }
        }
    }
}
