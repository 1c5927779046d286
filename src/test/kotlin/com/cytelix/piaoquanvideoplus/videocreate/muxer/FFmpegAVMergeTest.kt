/*
 * Checks two audio/video steps against real ffmpeg output: FFmpegAVMerge muxing a separate audio
 * file onto a video, and AudioMuxer mixing per-sentence voice files with background music. Both
 * tests synthesise their inputs from lavfi sources in a temporary folder. They inspect results
 * with ffprobe or ffmpeg filters through run, which fails with the tool's own output on a non-zero
 * exit. The first test also gives Robolectric's MediaMetadataRetriever shadow the video's real
 * length. The second blocks on the latch that AudioMuxer counts down.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import android.media.MediaMetadataRetriever
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.SentenceText
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegAVMerge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FFmpegAVMergeTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Returns the trimmed combined output; stdout is read to the end before waitFor, so a process
     * with a lot of output cannot stall on a full pipe.
     */
    private fun run(vararg args: String): String {
        val p = ProcessBuilder(*args).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText().trim()
        assertEquals(out, 0, p.waitFor())
        return out
    }

    /**
     * Prints only the values of entry, one per line, with no section wrappers or keys, e.g.
     * format=duration gives a bare number of seconds.
     */
    private fun probe(file: String, entry: String) =
        run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=noprint_wrappers=1:nokey=1", file)

    @Test
    fun mergedFileTakesTheVideoLengthAndBothStreams() {
        val video = File(tmp.root, "v.mp4").path
        val audio = File(tmp.root, "a.aac").path
        // 3.6 s of video against 6 s of audio tells a merge cut at the video's fractional length
        // apart from one that keeps the audio length or rounds to whole seconds.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x64:r=10", "-t", "3.6", "-c:v", "libx264", "-pix_fmt", "yuv420p", video)
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-t", "6", "-c:a", "aac", audio)
        // What the device's retriever reports for the video: its length as ffprobe reads it.
        val ms = (probe(video, "format=duration").toDouble() * 1000).toLong()
        // The retriever reports milliseconds as a string, e.g. 3.600000 s becomes 3600.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_DURATION, ms.toString())

        val merge = FFmpegAVMerge()
        merge.setMergeAvInputPath(audio, video)
        val out = merge.doCmd()

        assertNotEquals("the merge failed and handed back its input", video, out)
        // Cut at the video's length with its fraction (3.6), not at the 6 s of audio.
        assertEquals(3.6, probe(out, "format=duration").toDouble(), 0.1)
        // ffprobe lists one line per stream in file order, so the video must come before the
        // audio.
        assertEquals("video\naudio", probe(out, "stream=codec_type"))
    }

    /** The audio side of a create (AudioMuxer, as CreateVideoMuxer starts it): two voiced parts and a music end in one track holding both. */
    @Test
    fun voicesAndMusicAreMixedIntoOneTrack() {
        // Each tone is 2 s of sine at a 16 kHz sample rate encoded as mp3; distinct frequencies
        // let each source be measured separately in the mix.
        fun tone(name: String, hz: Int) = File(tmp.root, name).path.also {
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=$hz:sample_rate=16000", "-t", "2", "-c:a", "libmp3lame", it)
        }
        // Each part has one voiced sentence of 2000 ms and is flagged complete, so both parts have
        // ready voice files.
        val parts = listOf(1, 2).map {
            CreatePart(partId = it, voiceSource = 1, sentenceVoiceCompleted = true,
                sentenceTexts = CopyOnWriteArrayList(listOf(SentenceText("第${it}句。", tone("v$it.mp3", 440), 2000))))
        }
        val latch = CountDownLatch(1)
        // start() begins the mix and latch.await() blocks until the muxer counts down, after which
        // mOutputPath is read.
        val audio = AudioMuxer(parts, BgMusicBean(tone("music.mp3", 700), 0, 0L, 0.3f), latch).apply { start() }
        latch.await()

        // the level of the voice's and the music's tone in the track: both well above silence
        listOf(440, 700).forEach { hz ->
            val out = run("ffmpeg", "-i", audio.mOutputPath!!, "-af", "bandpass=f=$hz:width_type=h:w=20,volumedetect", "-vn", "-f", "null", "-")
            val db = Regex("mean_volume: (-?[\\d.]+) dB").find(out)!!.groupValues[1].toDouble()
            // A mean level of e.g. -25 dB passes and -60 dB fails.
            assertTrue("$hz Hz at $db dB", db > -40)
        }
    }
}
