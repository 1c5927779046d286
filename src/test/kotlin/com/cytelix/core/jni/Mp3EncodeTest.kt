/*
 * Checks that the native MP3 encoder writes a readable file. Two seconds of mono 440 Hz sine are
 * fed after the encoder's lead-in period, and the result is inspected with ffprobe for format,
 * sample rate, channels and duration. The ffprobe binary must be on the PATH of the test machine.
 */
package com.cytelix.core.jni

import com.cytelix.piaoquanvideoplus.videocreate.codec.encode.NativeMP3Encoder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class Mp3EncodeTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun probe(file: File, entry: String): String {
        // Prints only the requested entry's value, without wrapper or key, so the trimmed output
        // can be compared directly.
        val p = ProcessBuilder(
            "ffprobe", "-v", "error", "-show_entries", entry,
            "-of", "default=noprint_wrappers=1:nokey=1", file.path
        ).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText().trim()
        p.waitFor()
        return out
    }

    @Test
    fun twoSecondsOfSineBecomeATwoSecondMp3() {
        val sampleRate = 44100
        val out = File(tmp.root, "sine.mp3")
        val encoder = NativeMP3Encoder()
        // The test expects init to return 1 for this file and format.
        assertEquals(1, encoder.init(out.path, sampleRate, 1, 128))
        // The encoder drops what comes in the first 800 ms after init (the microphone's lead-in).
        Thread.sleep(900)
        // 2 × 44100 = 88200 samples of a 440 Hz tone at amplitude 2000, well within 16 bits.
        val sine = ShortArray(sampleRate * 2) { (2000 * sin(2 * PI * 440 * it / sampleRate)).toInt().toShort() }
        // Fed in 40 ms chunks, as a recorder would.
        sine.toList().chunked(1764).forEach { encoder.encode(it.toShortArray()) }
        encoder.release()

        assertEquals("mp3", probe(out, "format=format_name"))
        assertEquals("$sampleRate", probe(out, "stream=sample_rate"))
        assertEquals("1", probe(out, "stream=channels"))
        val duration = probe(out, "format=duration").toDouble()
        // A tolerance of 0.1 s allows for encoder padding at the start and end of the stream.
        assertEquals(2.0, duration, 0.1)
    }
}
