/*
 * Runs cloud text-to-voice over a part and checks the sentence split, the voice files, the
 * completion flags, and that an empty text is refused without touching earlier sentences.
 * synthesize is the shared step. It starts the job, then polls until the callback has fired and
 * the generator no longer reports a running task for the part. Only then are the part's fields
 * read.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice

import android.app.Application
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * A part's text becomes voice files through the cloud voice path: VoiceGenerator runs
 * CloudVoiceGeneratorTask against the API stand-in, which makes one mp3 a sentence.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudVoiceGeneratorTest {
    @get:Rule
    val api = ApiServerRule()

    private fun synthesize(part: CreatePart): Boolean {
        var result: Boolean? = null
        VoiceGenerator.cloudText2Mp3(part, "test") { _, success -> result = success }
        api.waitFor(60_000) { result != null && !VoiceGenerator.text2Mp3TaskRunning(part) }
        return result!!
    }

    @Test
    fun partTextBecomesOneVoiceFileASentence() {
        // the stand-in reads 250 ms a character, at least one second: 1000 ms and 2000 ms
        val part = CreatePart(partId = 1).apply { originalText = "第一句。第二句话长一些！" }

        assertTrue(synthesize(part))

        // The text is split after each sentence-ending mark, and each sentence keeps its mark.
        assertEquals(listOf("第一句。", "第二句话长一些！"), part.sentenceTexts.map { it.text })
        part.sentenceTexts.forEach { assertTrue(File(it.voicePath).length() > 0) }
        assertTrue(part.sentenceVoiceCompleted)
        // After success lastSentenceText equals the voiced text; the two lengths sum to 3000 ms,
        // which is printed below as 00:03.
        assertEquals(part.originalText, part.lastSentenceText)
        // the part's voice length as the voice bar prints it
        assertEquals("00:03", Voice.formatVoiceDuration(part.textVoiceDuration))
    }

    @Test
    fun emptyTextIsRefusedAndKeepsTheOldSentences() {
        val part = CreatePart(partId = 2).apply { originalText = "旧的一句。" }
        assertTrue(synthesize(part))
        // toList takes a snapshot, so the later comparison is against the old contents and not the
        // live list.
        val old = part.sentenceTexts.toList()

        part.originalText = ""
        // A blank text makes the callback report failure.
        assertFalse(synthesize(part))

        assertEquals(old, part.sentenceTexts.toList())
        // The completed flag is cleared even though the old sentences stay.
        assertFalse(part.sentenceVoiceCompleted)
    }
}
