package com.cytelix.piaoquanvideoplus.videocreate.record

import android.app.Application
import android.media.AudioManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cytelix.core.audio.AudioUtils
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice
import com.cytelix.piaoquanvideoplus.videocreate.codec.encode.NativeMP3Encoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Recording a voice for a part: AudioRecordControl takes the microphone (AudioCapture on AudioRecord),
 * encodes each press into its own mp3 segment and reads the segment's length when it ends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioRecordControlTest {

    private fun probeMs(path: String): Long {
        val p = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start()
        val s = p.inputStream.bufferedReader().readText().trim()
        p.waitFor()
        return (s.toDouble() * 1000).toLong()
    }

    private fun record(control: AudioRecordControl, ms: Long) {
        val done = CountDownLatch(1)
        val levels = mutableListOf<Int>()
        control.startRecord({ levels.add(it) }, {}, { done.countDown() })
        Thread.sleep(ms)
        control.stopRecord()
        assertTrue("the recording did not end", done.await(20, TimeUnit.SECONDS))
        assertTrue("no level was reported while recording", levels.isNotEmpty())
        // the end is handled on a child thread that clears its callback after calling it: a user's
        // next press comes later than that
        Thread.sleep(300)
    }

    @Test
    fun eachPressBecomesAnMp3SegmentWithItsLength() {
        val segments = CopyOnWriteArrayList<RecordPartVoice>()
        val control = AudioRecordControl().apply {
            setMP3Encoder(NativeMP3Encoder())
            setRecordLists(segments)
        }
        assertFalse(control.isExistsRecordFile())

        record(control, 2500)
        record(control, 2500)

        assertEquals(2, segments.size)
        assertTrue(control.isExistsRecordFile())
        segments.forEach {
            assertTrue(File(it.path).length() > 0)
            // the length read when the segment ended is the file's own, in microseconds
            assertTrue("duration ${it.duration}", it.duration > 0)
            assertEquals(probeMs(it.path) * 1000.0, it.duration.toDouble(), 50_000.0)
        }
        assertTrue(segments[0].path != segments[1].path)

        // deleting the last press removes its file and leaves the first
        val last = segments[1].path
        assertTrue(control.removePreRecordFile())
        assertFalse(File(last).exists())
        assertEquals(1, segments.size)
    }

    /** A part of two presses is merged, then its presses are turned into text: its end comes after that outcome. */
    @Test
    // the task reads the signed-in user, which the app keeps
    @Config(application = App::class)
    fun aTwoPressRecordingFinishesAfterItsOutcome() {
        // the part's presses are sent for their text to the API stand-in
        com.cytelix.stub.apiserver.ApiServer.start()
        val part = CreatePart(partId = 1)
        listOf(440, 660).forEach { hz ->
            val mp3 = File.createTempFile("press", ".mp3").apply { deleteOnExit() }
            ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=$hz:duration=1", mp3.path).start().waitFor()
            part.recordVoiceParts.add(RecordPartVoice(mp3.path, probeMs(mp3.path) * 1000))
        }
        val events = CopyOnWriteArrayList<String>()
        AudioComponentManager().start(part, null, object : AudioComponentManager.RecordMergeResultListener {
            override fun onResult(path: String?) { events.add("result") }
            override fun onError(errorMsg: String) { events.add("error") }
            override fun onFinish() { events.add("finish") }
        })

        // the outcome and the end come on the main thread
        val end = System.currentTimeMillis() + 60_000
        while ("finish" !in events && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(2, events.size)
        assertEquals("finish", events.last())
    }

    /** A focus request made while an earlier one is held (playing back while recording) keeps its own callbacks. */
    @Test
    fun aSecondFocusRequestKeepsItsCallbacks() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        var lost = false
        AudioUtils.requestAudioFocus(app, {}, {}, {}, {})
        AudioUtils.requestAudioFocus(app, {}, { lost = true }, {}, {})
        shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertTrue(lost)
        AudioUtils.abandonAudioFocus()
    }
}
