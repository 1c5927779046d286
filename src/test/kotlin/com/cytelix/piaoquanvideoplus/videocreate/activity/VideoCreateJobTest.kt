package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.FfprobeRetriever
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreateInputView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The create job through the real VideoCreateActivity against the API stand-in: two pictures are
 * picked, a text is typed, and leaving the edit state previews the part: the text is voiced by the
 * cloud voice, and the preview leaves its waiting state and shows its progress.
 */
@RunWith(RobolectricTestRunner::class)
// a phone's height (the text row sits below the 216dp preview and the parts bar); voice lengths as ffprobe reads them
@Config(qualifiers = "w360dp-h760dp", shadows = [FfprobeRetriever::class])
class VideoCreateJobTest {
    @get:Rule
    val api = ApiServerRule()

    @After
    fun release() = MediaSelectionSpec.release()

    private fun picture(name: String, w: Int, h: Int): AlbumMediaItem {
        val file = File(ApplicationProvider.getApplicationContext<App>().cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return AlbumMediaItem().apply {
            uri = Uri.fromFile(file); mimeType = "image/png"; width = w; height = h; size = file.length()
        }
    }

    @Test
    fun picturesAndTextBuildThePreview() {
        val app = ApplicationProvider.getApplicationContext<App>()
        val activity = Robolectric.buildActivity(VideoCreateActivity::class.java, Intent(app, VideoCreateActivity::class.java))
            .setup().get()

        // the drag tip (shown once, at the second picture) plays a gif through android-gif-drawable's
        // native decoder, which has no build for this JVM: the user here has seen it already
        PrefUtils.putBoolean(app, "swipe_drag_tip", true)
        MediaSelectionSpec.selectMedia(picture("a.png", 64, 48))
        MediaSelectionSpec.selectMedia(picture("b.png", 48, 64))
        assertEquals(2, activity.getCurrentPart().mediaItemEntities.size)

        // a tap on the text placeholder row opens the input row (and the edit state)
        shadowOf(Looper.getMainLooper()).idle()
        val input = activity.findViewById<VideoCreateInputView>(R.id.video_create_input_view)
        input.findViewById<RecyclerView>(R.id.create_input_recycler_view).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        input.getUserInputText()!!.setText("今天天气很好，我们一起去公园。")
        activity.onBackPressed()

        val part = activity.getCurrentPart()
        api.waitFor(20_000) { part.sentenceVoiceCompleted }
        assertTrue(part.sentenceTexts.isNotEmpty())
        assertTrue(part.sentenceTexts.all { File(it.voicePath).length() > 0 })
        api.waitFor { activity.findViewById<View>(R.id.preview_player_progress_text).visibility == View.VISIBLE }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anEmptyPartIsNotComposed() {
        val app = ApplicationProvider.getApplicationContext<App>()
        val controller = Robolectric.buildActivity(VideoCreateActivity::class.java, Intent(app, VideoCreateActivity::class.java)).setup()
        val activity = controller.get()

        activity.findViewById<View>(R.id.button_next).performClick()

        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(texts(activity.window.decorView).contains("请您先编辑内容～"))
    }
}
