package com.cytelix.piaoquanvideoplus.videocreate.record

import android.app.Application
import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice
import com.cytelix.piaoquanvideoplus.videocreate.codec.encode.NativeMP3Encoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
}
