package com.cytelix.piaoquanvideoplus

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import java.io.File
import java.util.Collections
import java.util.WeakHashMap

/**
 * Stands in for a device's H.264 encoder fed through its input Surface (createInputSurface, drawn on with EGL).
 * Robolectric's ShadowMediaCodec takes only byte buffers of 512 bytes and has no codec info or input surface. Here a
 * "video/avc" encoder has a codec info and an input Surface, and each eglSwapBuffers on that surface
 * (ShadowEGL14Handles) comes out of it as one frame at the presentation time the app set on the surface: a black H.264
 * picture of the configured size, made once with Debian's ffmpeg (GLES20 draws nothing on this host). The AAC decoder
 * and encoder it makes are [AacCodecs].
 * A video decoder (createDecoderByType "video/...", on the output Surface the app configures) hands each sample out
 * as a frame at the sample's time, in presentation order as a device's decoder does (up to three frames held back,
 * so a B-frame comes out before the later frame sent ahead of it; all come out at the end of stream); its frames draw
 * nothing here either.
 * Registered for all tests in robolectric.properties.
 */
@Implements(MediaCodec::class)
class ShadowSurfaceEncoder : ShadowMediaCodec() {
    @RealObject
    private lateinit var codec: MediaCodec

    @Implementation
    override fun __constructor__(name: String, nameIsType: Boolean, encoder: Boolean) {
        if (encoder && name == MediaFormat.MIMETYPE_VIDEO_AVC) {
            addEncoder(name, CodecConfig(1 shl 20, 1 shl 20) { input, output -> output.put(input) })
        }
        // the AAC decoder and encoder (ShadowAacCodecs.kt), each codec its own
        if (name == MediaFormat.MIMETYPE_AUDIO_AAC) if (encoder) addEncoder(name, AacCodecs.encoder()) else addDecoder(name, AacCodecs.decoder())
        if (!encoder && name.startsWith("video/")) {
            addDecoder(name, CodecConfig(1 shl 20, 1 shl 20) { input, output -> output.put(input) })
            reordered = mutableListOf()
        }
        super.__constructor__(name, nameIsType, encoder)
    }

    /** A video decoder's queued frames not yet out (index, offset, size, time, flags), each handed out in time order. */
    private var reordered: MutableList<LongArray>? = null

    @Implementation
    override fun native_queueInputBuffer(index: Int, offset: Int, size: Int, timeUs: Long, flags: Int) {
        val held = reordered ?: return super.native_queueInputBuffer(index, offset, size, timeUs, flags)
        val end = flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
        if (!end) held.add(longArrayOf(index.toLong(), offset.toLong(), size.toLong(), timeUs, flags.toLong()))
        while (held.size > 3 || end && held.isNotEmpty()) {
            val f = held.minByOrNull { it[3] }!!.also { held.remove(it) }
            super.native_queueInputBuffer(f[0].toInt(), f[1].toInt(), f[2].toInt(), f[3], f[4].toInt())
        }
        if (end) super.native_queueInputBuffer(index, offset, size, timeUs, flags)
    }

    @Implementation
    override fun native_flush() {
        reordered?.clear()
        super.native_flush()
    }

    @Implementation
    override fun native_start() {
        reordered?.clear()
        super.native_start()
    }

    @Implementation
    fun getOwnCodecInfo(): MediaCodecInfo = MediaCodecInfoBuilder.newBuilder().setName("host.avc.encoder").setIsEncoder(true)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1920))
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build())
        .build()

    @Implementation
    fun createInputSurface(): Surface = Surface(SurfaceTexture(0)).also { encoders[it] = codec }

    companion object {
        internal val encoders = Collections.synchronizedMap(WeakHashMap<Surface, MediaCodec>())
        private val frames = mutableMapOf<String, ByteArray>()

        /** A frame swapped onto [surface]: queued to the encoder whose input it is, at [timeUs]. */
        fun swapped(surface: Any?, timeUs: Long) {
            val codec = encoders[surface] ?: return
            val format = codec.inputFormat
            val size = "${format.getInteger(MediaFormat.KEY_WIDTH)}x${format.getInteger(MediaFormat.KEY_HEIGHT)}"
            val frame = synchronized(frames) {
                frames.getOrPut(size) {
                    val file = File.createTempFile("black", ".h264").apply { deleteOnExit() }
                    ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=black:s=$size", "-frames:v", "1",
                        "-c:v", "libx264", "-bf", "0", "-f", "h264", file.path).inheritIO().start().waitFor()
                    file.readBytes()
                }
            }
            val index = codec.dequeueInputBuffer(-1)
            codec.getInputBuffer(index)!!.put(frame)
            codec.queueInputBuffer(index, 0, frame.size, timeUs, 0)
        }
    }
}
