package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMuxer
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.ShadowSurfaceEncoder
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.activity.upload.VideoPublishActivity
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.api.DraftService
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.SentenceText
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftDataDao
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec
import com.cytelix.piaoquanvideoplus.videocreate.muxer.CreateVideoMuxer
import com.cytelix.piaoquanvideoplus.videocreate.muxer.VideoMuxer
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.cytelix.piaoquanvideoplus.videocreate.util.MediaEntity
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreateInputView
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreateNetMaterialView
import com.cytelix.piaoquanvideoplus.videocreate.view.rangeslider.RangeSlider
import com.cytelix.piaoquanvideoplus.videocreate.voice.VoiceGenerator
import com.cytelix.stub.apiserver.Store
import com.google.gson.Gson
import com.google.gson.JsonParser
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
import org.robolectric.shadows.ShadowToast
import pl.droidsonroids.gif.GifDrawable
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The create job through the real VideoCreateActivity against the API stand-in: two pictures are
 * picked, a text is typed, and leaving the edit state previews the part: the text is voiced by the
 * cloud voice, and the preview leaves its waiting state and shows its progress. Net materials and music
 * are searched and chosen there too.
 */
@RunWith(RobolectricTestRunner::class)
// a phone's height (the text row sits below the 216dp preview and the parts bar)
@Config(qualifiers = "w360dp-h760dp")
class VideoCreateJobTest {
    @get:Rule
    val api = ApiServerRule()

    // screens left open would keep listening to the selection and events of the next test
    private val closers = mutableListOf<() -> Unit>()
    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { closers.add { it.pause().stop().destroy() } }.get()

    @After
    fun release() {
        closers.forEach { it() }
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents()
        MediaSelectionSpec.release()
    }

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

        MediaSelectionSpec.selectMedia(picture("a.png", 64, 48))
        MediaSelectionSpec.selectMedia(picture("b.png", 48, 64))
        assertEquals(2, activity.getCurrentPart().mediaItemEntities.size)
        // a first user's second picture shows the drag tip, its gif playing
        assertTrue(activity.window.decorView.findViewById<ImageView>(R.id.gif_image)?.drawable is GifDrawable)

        typeText(activity, "今天天气很好，我们一起去公园。")

        val part = activity.getCurrentPart()
        api.waitFor(20_000) { part.sentenceVoiceCompleted }
        assertTrue(part.sentenceTexts.isNotEmpty())
        assertTrue(part.sentenceTexts.all { File(it.voicePath).length() > 0 })
        api.waitFor { activity.findViewById<View>(R.id.preview_player_progress_text).visibility == View.VISIBLE }
    }

    /** A tap on the text placeholder row opens the input row (and the edit state); back closes it. */
    private fun typeText(activity: VideoCreateActivity, text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val input = activity.findViewById<VideoCreateInputView>(R.id.video_create_input_view)
        input.findViewById<RecyclerView>(R.id.create_input_recycler_view).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        input.getUserInputText()!!.setText(text)
        activity.onBackPressed()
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
        // 预览全部 refuses with its toast (built empty, its text set after)
        activity.findViewById<View>(R.id.button_preview_all).performClick()
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aMaterialSearchListsTheMatchesAndAPickAddsThem() {
        val app = ApplicationProvider.getApplicationContext<App>()
        val activity = open(VideoCreateActivity::class.java, Intent(app, VideoCreateActivity::class.java))
        shadowOf(Looper.getMainLooper()).idle()

        // add media -> the net tab -> the search row opens the keyword input; the keyboard's search key searches
        activity.findViewById<View>(R.id.video_create_add_media).performClick()
        activity.findViewById<View>(R.id.media_tab_net).performClick()
        val net = activity.findViewById<VideoCreateNetMaterialView>(R.id.net_material_view)
        net.findViewById<View>(R.id.video_create_search_container).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val edit = activity.window.decorView.rootView.findViewById<EditText>(R.id.media_edit_search)
        edit.setText("猫咪")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        // the server holds one video titled so: its cover as an image and the video itself
        api.waitFor(20_000) { net.findViewById<View>(R.id.media_search_loading_view).visibility == View.GONE && net.mVideoCreateMediaAdapter.data.size >= 2 }
        val found = net.mVideoCreateMediaAdapter.data.map { it as MaterialMediaItem }
        assertEquals(listOf(false, true), found.map { it.isVideo() }.sorted())
        assertTrue(found.all { it.getUrl().startsWith(api.base) })

        val list = net.findViewById<RecyclerView>(R.id.video_create_net_material_recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        list.getChildAt(0).findViewById<View>(R.id.video_create_media_count_container).performClick()
        assertEquals(1, activity.getCurrentPart().mediaItemEntities.size)
    }

    /** The add-music button opens VideoChooseMusicActivity; "use" on a music of its first category returns it, the draft keeps it, and the composed video's audio holds it with the voice. */
    @Test
    fun aChosenMusicIsKeptOnTheDraft() {
        api.answerWeChatSignIn("music-chooser")
        // the service DraftControl starts (Robolectric runs no service by itself)
        Robolectric.buildService(DraftHandleService::class.java).create().also { closers.add { it.destroy() } }
        val app = ApplicationProvider.getApplicationContext<App>()
        val create = open(VideoCreateActivity::class.java, Intent(app, VideoCreateActivity::class.java))
        create.findViewById<View>(R.id.video_create_add_music).performClick()
        val request = shadowOf(create).nextStartedActivity
        assertEquals(VideoChooseMusicActivity::class.java.name, request.component!!.className)

        val chooser = open(VideoChooseMusicActivity::class.java, request)
        var list: RecyclerView? = null
        api.waitFor {
            list = chooser.findViewById<View>(R.id.video_choose_music_pager)?.findViewById(R.id.recycler_view)
            (list?.adapter?.itemCount ?: 0) > 0 && list!!.childCount > 0
        }
        // a tap on the first music makes it the current one; its "use" returns it
        list!!.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        list!!.getChildAt(0).findViewById<View>(R.id.music_use).performClick()
        assertTrue(chooser.isFinishing)
        shadowOf(create).receiveResult(request, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)

        assertEquals("晨光", create.mBgMusicBean?.musicName)
        api.waitFor(20_000) {
            DraftDataDao.DraftLocalCacheImp.queryDraftLists()?.any { it.bgmData?.contains("晨光") == true } == true
        }

        // a picture and a voiced text; 下一步 composes on the publish screen, whose audio holds the voice and the music
        MediaSelectionSpec.selectMedia(picture("a.png", 64, 48))
        typeText(create, "今天天气很好，我们一起去公园。")
        // the typed text's voice is in first: a speaker's "use" stops a running one, whose late failure unvoices the part
        api.waitFor(20_000) { create.getCurrentPart().run { sentenceTexts.any { it.voicePath.isNotEmpty() } && !VoiceGenerator.text2Mp3TaskRunning(this) } }
        // the speaker choice (voice -> 配音 tab): the first of all voices, then its "use"
        create.findViewById<View>(R.id.video_create_add_voice).performClick()
        create.findViewById<View>(R.id.voice_tab_synthesizer).performClick()
        val speakers = create.findViewById<RecyclerView>(R.id.voice_all_recycler_view)
        api.waitFor { speakers.childCount > 0 }
        speakers.getChildAt(0).performClick()
        create.findViewById<View>(R.id.voice_bottom_voice_use).performClick()
        api.waitFor(20_000) { create.getCurrentPart().run { voiceSource == 1 && sentenceVoiceCompleted } }
        create.onBackPressed()
        create.findViewById<View>(R.id.button_next).performClick()
        val publish = open(VideoPublishActivity::class.java, shadowOf(create).nextStartedActivity)
        // onComplete: once the draft is saved the screen takes the composed file and shows its bottom bar (存草稿)
        api.waitFor(120_000) { publish.findViewById<View>(R.id.video_publish_bottom_container).visibility == View.VISIBLE }
        val out = composed()
        // the stand-in's voice (440 Hz, its first sentence) and 晨光 (330 Hz): both well above silence
        listOf(440, 330).forEach { hz -> toneDb(out, hz).let { assertTrue("$hz Hz at $it dB", it > -40) } }
        // the file is not cut short of the part (the voice's 3.852 s, not to whole seconds): it lasts until the video's
        // last 333 ms picture step (drawn at 3.663 s) ends, and its audio as long, so the last sentence is whole
        val (file, audio) = listOf("format=duration", "stream=duration").map { entry ->
            ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", entry, "-of", "csv=p=0", out.path)
                .start().inputStream.bufferedReader().readText().trim().toDouble()
        }
        val part = create.getCurrentPart().textVoiceDuration / 1000.0
        assertTrue("$file s for a part of $part s", file >= part && file <= part + 0.333)
        assertEquals(file, audio, 0.1)
    }

    /** The mean level (dB) of [hz] in [file]'s sound, from [from] to [to] seconds. */
    private fun toneDb(file: File, hz: Int, from: Double = 0.0, to: Double = 1e6): Double {
        val p = ProcessBuilder("ffmpeg", "-i", file.path, "-af", "atrim=$from:$to,bandpass=f=$hz:width_type=h:w=20,volumedetect", "-vn", "-f", "null", "-")
            .redirectErrorStream(true).start()
        return Regex("mean_volume: (-?[\\d.]+) dB").find(p.inputStream.bufferedReader().readText())!!.groupValues[1].toDouble()
    }

    /** The newest composed file: the tests share one output folder (FileUtils keeps the first's), so earlier tests' files may be there. */
    private fun composed() = File(FileUtils.getCreateVideoMuxerOutputDir()).listFiles()!!.filter { it.name.endsWith("_aac_h264_merge.mp4") }.maxByOrNull { it.lastModified() }!!

    /** The music chooser's search: a word of a music's name lists it; a word of none shows the empty text. */
    @Test
    fun aMusicSearchListsItsMatchOrTheEmptyText() {
        synchronized(Store) {
            Store.table("bgms").add(JsonParser.parseString("{\"musicId\":\"70\",\"cateId\":1,\"musicName\":\"雨后彩虹\",\"musicPath\":\"\",\"duration\":\"8000000\"}").asJsonObject)
        }
        val app = ApplicationProvider.getApplicationContext<App>()
        val chooser = open(VideoChooseMusicActivity::class.java, Intent(app, VideoChooseMusicActivity::class.java))
        chooser.findViewById<View>(R.id.video_choose_music_search).performClick()
        val search = open(MusicSearchActivity::class.java, shadowOf(chooser).nextStartedActivity)
        val edit = search.findViewById<EditText>(R.id.edit_search)
        edit.setText("彩虹")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        api.waitFor { texts(search.window.decorView).contains("雨后彩虹") }

        edit.setText("无此曲")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        api.waitFor { texts(search.window.decorView).contains("没有搜索到相关音乐") }
    }

    /** The 同款 bar's case screen lists the project's cases, sorts them, opens one and copies the project into a new draft. */
    @Test
    fun theCaseScreenListsSortsPlaysAndCopiesTheProject() {
        api.answerWeChatSignIn("case-maker")
        // video 1 was made from the draft box p1; videos 2 (the more played) and 3 (the newer) were made from it
        synchronized(Store) {
            Store.table("drafts").add(JsonParser.parseString("{\"draftboxId\":\"p1\",\"uid\":1,\"title\":\"公园\",\"coverUrl\":\"\",\"sdata\":\"{}\",\"dataVersionCode\":3,\"updateTimestamp\":1}").asJsonObject)
            Store.videos[1]!!.add("produceProjectDataV2", JsonParser.parseString("{\"canReproduce\":1,\"projectId\":\"p1\",\"reProduceCount\":2}"))
            listOf(2, 3).forEach { Store.videos[it]!!.add("produceProjectDataV2", JsonParser.parseString("{\"parentProjectId\":\"p1\",\"parentVideoId\":1}")) }
            Store.videos[2]!!.addProperty("playCount", 99)
        }
        // the source video's 同款 bar (CommonPlayer) opens the screen from the page it plays on
        val page = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        VideoCreateCaseActivity.launchActivity(page, Gson().fromJson(Store.videoFor(1, ""), VideoBean::class.java), false)
        val screen = Robolectric.buildActivity(VideoCreateCaseActivity::class.java, shadowOf(page).nextStartedActivity).setup().visible()
        closers.add { screen.pause().stop().destroy() }
        val case = screen.get()
        fun shown() = case.mCaseVideoListAdapter.data.map { (it as VideoBean).id }
        api.waitFor { shown() == listOf(2, 3) }
        case.findViewById<View>(R.id.case_sort_layout).performClick()
        api.waitFor { shown() == listOf(3, 2) }
        case.findViewById<RecyclerView>(R.id.case_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(VideoDetailActivity::class.java.name, shadowOf(case).nextStartedActivity.component!!.className)
        // 做同款: the create screen opens on the signed-in user's copy of p1
        case.findViewById<View>(R.id.case_go_create_layout).performClick()
        var create: Intent? = null
        api.waitFor { create = shadowOf(case).nextStartedActivity; create != null }
        val draft = Store.table("drafts").single { it.get("draftboxId").asString == create!!.getStringExtra(VideoCreateActivity.DRAFT_ID) }
        assertTrue(draft.get("uid").asInt != 1 && draft.get("sdata").asString == "{}")
    }

    /** In the edit state a tap on a strip item opens the media editor on it; a trim there lands on the part's item, and the composed video keeps the cut and, in the clip's span, its own sound. */
    @Test
    fun aStripTapInTheEditStateOpensTheEditorWhoseTrimLandsOnThePart() {
        val app = ApplicationProvider.getApplicationContext<App>()
        val clip = File(app.cacheDir, "clip.mp4")
        // its own sound, 1500 Hz
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=64x64:r=10", "-f", "lavfi", "-i", "sine=frequency=1500",
            "-t", "4", "-pix_fmt", "yuv420p", "-c:a", "aac", clip.path).inheritIO().start().waitFor()
        val create = open(VideoCreateActivity::class.java, Intent(app, VideoCreateActivity::class.java))
        MediaSelectionSpec.selectMedia(picture("a.png", 64, 48))
        MediaSelectionSpec.selectMedia(AlbumMediaItem().apply {
            uri = Uri.fromFile(clip); mimeType = "video/mp4"; width = 64; height = 64; size = clip.length(); duration = 4000
        })
        create.findViewById<View>(R.id.video_create_add_media).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        create.findViewById<RecyclerView>(R.id.select_media_recycler_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val request = shadowOf(create).nextStartedActivity
        assertEquals(MediaEditActivity::class.java.name, request.component!!.className)
        val edit = open(MediaEditActivity::class.java, request)
        // the editor shows the video's cut range; the left pin dragged to 40% of it cuts its first 1.6 s
        val slider = edit.findViewById<RangeSlider>(R.id.range_slider)
        api.waitFor { slider.visibility == View.VISIBLE && slider.width > 0 }
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to slider.width * 0.4f, MotionEvent.ACTION_UP to slider.width * 0.4f).forEach { (action, x) ->
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
        }
        assertEquals(1600L, create.getCurrentPart().mediaItemEntities[1].startTime)

        // 去合成: the composed video lasts as the part, the picture's 2 s and the clip's 2.4 s left by the cut (its last
        // picture lasting as long as the one before, up to a 333 ms step)
        create.onBackPressed()
        create.findViewById<View>(R.id.button_next).performClick()
        val publish = open(VideoPublishActivity::class.java, shadowOf(create).nextStartedActivity)
        api.waitFor(120_000) { publish.findViewById<TextView>(R.id.muxer_progress_text).text == "准备中,请等待..." }
        val out = composed()
        val seconds = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.path)
            .start().inputStream.bufferedReader().readText().trim().toDouble()
        assertTrue("$seconds s for a part of 4.4 s", seconds >= 4.4 && seconds <= 4.4 + 0.333)
        // and its sound as long (not cut at the clip's sound's end)
        val audio = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=duration", "-of", "csv=p=0", out.path)
            .start().inputStream.bufferedReader().readText().trim().toDouble()
        assertEquals("sound of the composed file", seconds, audio, 0.1)
        // the clip's own sound plays in its 2.4 s after the picture's (lost, it would be silence, about -90 dB), not in the picture's
        toneDb(out, 1500, 2.0, 4.4).let { assertTrue("1500 Hz at $it dB in the clip's span", it > -40) }
        toneDb(out, 1500, 0.0, 1.9).let { assertTrue("1500 Hz at $it dB in the picture's span", it < -60) }
    }

    /** A draft saved on the server lists in MyDraftListActivity as a row with its cover; a tap on the row reopens it. */
    @Test
    fun aSavedDraftIsListedAndATapReopensIt() {
        api.answerWeChatSignIn("draft-lister")
        val id = DraftService.getInstance().syncSave(null, "春游", api.base + "/media/cover.png", "{\"videoMetaData\":{\"duration\":65000000}}").execute().body()!!.data
        val app = ApplicationProvider.getApplicationContext<App>()
        val drafts = open(MyDraftListActivity::class.java, Intent(app, MyDraftListActivity::class.java))
        val list = drafts.findViewById<RecyclerView>(R.id.recyclerView)
        api.waitFor(20_000) { list.childCount > 0 && list.getChildAt(0).findViewById<ImageView>(R.id.draft_first_video_thumbnail).drawable != null }
        assertEquals("春游", list.getChildAt(0).findViewById<TextView>(R.id.tv_draft_title).text.toString())
        assertEquals("时长 01:05", list.getChildAt(0).findViewById<TextView>(R.id.draft_duration).text.toString())

        list.getChildAt(0).performClick()
        val reopen = shadowOf(drafts).nextStartedActivity
        assertEquals(VideoCreateActivity::class.java.name, reopen.component!!.className)
        assertEquals(id, reopen.getStringExtra(VideoCreateActivity.DRAFT_ID))
    }

    /** A music whose download fails keeps its path: another file's download done later is not taken for it. */
    @Test
    fun aFailedMusicDownloadIsNotReplacedByAnotherFile() {
        val missing = api.base + "/media/none.mp3"
        val music = BgMusicBean(path = missing, coverUrl = api.base + "/media/cover.png").apply { downloadbgm(this) }
        api.waitFor { !MediaMaterialDownloader.isDownloading(missing) }
        // told after the music's observer, had it stayed
        val done = CountDownLatch(1)
        val other = object : MediaMaterialDownloader.DownloadTaskListener {
            override fun onDownloadEvent(downloadPayload: MediaMaterialDownloader.DownloadPayload) { if (downloadPayload.type == 3) done.countDown() }
        }
        MediaMaterialDownloader.registerObserver(other)
        closers.add { MediaMaterialDownloader.unRegisterObserver(other) }
        MediaMaterialDownloader.startDownload(api.base + "/media/cover.png", "cover")
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(missing, music.path)
    }

    /** An audio file has no video size or rotation: reading them gives no crash. */
    @Test
    fun theVideoSizeOfAnAudioFileIsRead() {
        val audio = File(ApplicationProvider.getApplicationContext<App>().cacheDir, "tone.m4a")
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1", audio.path).inheritIO().start().waitFor()
        MediaEntity.getVideoSize(audio.path)
    }

    /** The video pass of a compose (VideoMuxer, as CreateVideoMuxer runs it) lets go of the encoder's input surface when it ends. */
    @Test
    fun aVideoPassReleasesTheEncodersInputSurface() {
        val before = ShadowSurfaceEncoder.encoders.keys.toSet()
        val part = CreatePart(partId = 1, voiceSource = 1, sentenceVoiceCompleted = true,
            sentenceTexts = CopyOnWriteArrayList(listOf(SentenceText("今天天气很好。", "", 1000))))
        val out = File(ApplicationProvider.getApplicationContext<App>().cacheDir, "pass.mp4").path
        VideoMuxer(MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4), CreateGlobalInfo(outputWidth = 160, outputHeight = 160), listOf(part)).run()
        assertEquals(listOf(false), (ShadowSurfaceEncoder.encoders.keys - before).map { it.isValid })
    }

    /** A compose (CreateVideoMuxer, as the compose screen starts it) whose video file can't be read tells its listener it failed. */
    @Test
    fun aComposeThatFailsTellsItsListener() {
        val broken = File(ApplicationProvider.getApplicationContext<App>().cacheDir, "broken.mp4").apply { writeText("not a video") }
        val part = CreatePart(partId = 1, voiceSource = 1, sentenceVoiceCompleted = true,
            sentenceTexts = CopyOnWriteArrayList(listOf(SentenceText("今天天气很好。", "", 1000))))
        part.mediaItemEntities.add(AlbumMediaItem().apply { uri = Uri.fromFile(broken); mimeType = "video/mp4"; width = 160; height = 160; size = 2048; duration = 2000 })
        val events = mutableListOf<String>()
        CreateVideoMuxer(mutableListOf(part), CreateGlobalInfo(outputWidth = 160, outputHeight = 160), object : CreateVideoMuxer.MuxerListener {
            override fun onError(msg: String) { events.add("error") }
            override fun onProgress(progress: Int, desc: String, hashCode: Any) {}
            override fun onComplete(path: String, outputWidth: Int, outputHeight: Int) { events.add("complete") }
            override fun onPrepare(size: Int, progressName: String) {}
        }).run()
        api.waitFor(20_000) { events.isNotEmpty() }
        assertEquals(listOf("error"), events)
    }
}
