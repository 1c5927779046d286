/*
 * Renders a card-point clip from two solid-colour images and a sine tone, then checks its length,
 * its streams and which image shows on each side of the cut. ClipCardPointMuxer gets the music
 * path, 0 and 2700 (the 2.7 s the clip should run), one card point at 1500 ms and the two images.
 * The asserts right after run() rely on it having called back with the output path or the error
 * before it returns.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

import android.net.Uri
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ClipCardPointMuxerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Unlike a merged-stream helper, this one keeps stdout as raw bytes for colorAt and uses
     * stderr only as the failure message.
     */
    private fun run(vararg args: String): ByteArray {
        val p = ProcessBuilder(*args).start()
        val out = p.inputStream.readBytes()
        val err = p.errorStream.bufferedReader().readText()
        assertEquals(err, 0, p.waitFor())
        return out
    }

    /**
     * One 64x64 frame of the named colour is written as an image file and wrapped as a png album
     * item.
     */
    private fun image(name: String, color: String) = AlbumMediaItem().apply {
        val f = File(tmp.root, name)
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=$color:s=64x64", "-frames:v", "1", f.path)
        uri = Uri.fromFile(f); mimeType = "image/png"
    }

    /** The mean colour of the frame at [second] as r, g, b. */
    private fun colorAt(file: String, second: Double) =
        run("ffmpeg", "-v", "error", "-ss", second.toString(), "-i", file, "-frames:v", "1", "-vf", "scale=1:1",
            "-f", "rawvideo", "-pix_fmt", "rgb24", "-").map { it.toInt() and 0xff }

    @Test
    fun twoImagesSwitchAtTheCardPointAndTheMusicIsLaidUnder() {
        val music = File(tmp.root, "music.mp3").path
        // 5 s of 440 Hz tone is longer than the 2.7 s clip, so the music covers it entirely.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=5", music)
        // Set from the callback; it stays null if onComplete or onError is never called.
        var output: String? = null
        var failure: String? = null
        val muxer = ClipCardPointMuxer(music, 0, 2700, listOf(1500L), listOf(image("red.png", "red"), image("blue.png", "blue")))
        muxer.setCardPointMuxerCallback(object : CardPointMuxerCallback {
            override fun onStartMuxer() {}
            override fun onProgress(progress: Int) {}
            override fun onComplete(outputPath: String) { output = outputPath }
            override fun onError(error: String?) { failure = error }
        })
        muxer.run()

        assertNull(failure)
        assertNotNull(output)
        val probe = { entry: String ->
            String(run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=noprint_wrappers=1:nokey=1", output!!)).trim()
        }
        // the video track's length, 1.5 s red + 1.2 s blue, within one frame
        assertEquals(2.7, probe("format=duration").toDouble(), 1.0 / Constants.AVMUXER_FPS)
        assertEquals("video\naudio", probe("stream=codec_type"))
        // Red before the card point at 1.5 s, blue after it.
        val (r1, _, b1) = colorAt(output!!, 0.5)
        val (r2, _, b2) = colorAt(output!!, 2.5)
        // The thresholds allow for encoding drift: red needs r above 200 and b below 60, blue the
        // reverse.
        assertTrue("first part is not red: $r1,$b1", r1 > 200 && b1 < 60)
        assertTrue("second part is not blue: $r2,$b2", b2 > 200 && r2 < 60)
    }
}
