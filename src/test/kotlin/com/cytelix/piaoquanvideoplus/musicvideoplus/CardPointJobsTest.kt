package com.cytelix.piaoquanvideoplus.musicvideoplus

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.TempoConfig
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.mvp.m.AudioMarkContentModel
import com.cytelix.piaoquanvideoplus.view.MusicSerachView
import com.cytelix.core.utils.VideoUitls
import com.cytelix.core.player.DecodeData
import com.cytelix.core.player.IDeocdeListener
import com.cytelix.core.player.MediaType
import com.cytelix.core.player.task.AudioDecodeThread
import com.cytelix.core.player.task.MediaClipItem
import com.cytelix.core.player.task.VideoDecodeThread
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.videocreate.activity.CardPointActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.CardPointMuxerActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseAudioMaterialActivity
import com.cytelix.piaoquanvideoplus.videocreate.fragment.AudioMarkContentListFragment
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.cytelix.stub.apiserver.ApiServer
import com.cytelix.stub.apiserver.Store
import com.cytelix.piaoquanvideoplus.activity.SerachActivity
import android.graphics.Bitmap
import android.net.Uri
import org.junit.After
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.cytelix.core.gles.drawer.ImageDrawerProvider
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Card point jobs against the API stand-in: rhythm music to beat points, and the music search. */
@RunWith(RobolectricTestRunner::class)
class CardPointJobsTest {
    @get:Rule
    val api = ApiServerRule()

    // screens left open would keep listening to the events of the next test
    private val closers = mutableListOf<() -> Unit>()
    private fun open(intent: android.content.Intent): android.app.Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup()
            .also { closers.add { it.pause().stop().destroy() } }.get()

    @After
    fun release() {
        closers.forEach { it() }
        AppConstants.flavour = AppConstants.Flavour.PIAOQUAN
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents()
    }

    private fun picture(n: Int) = AlbumMediaItem().apply {
        mimeType = "image/jpeg"
        width = 720
        height = 1280
        duration = 2000
        uri = android.net.Uri.parse("file:///sdcard/p$n.jpg")
    }

    @Test
    fun rhythmDataFromTheServerBecomesTheBeatPointsOfThePictures() {
        var music: Music? = null
        AudioMarkContentModel().getRhythmMusicData(2, "1", object : BaseResponseSubscriber<Music>() {
            override fun responseOnNext(t: Music) { music = t }
        })
        api.waitFor { music != null }
        val pictures = arrayListOf(picture(1), picture(2), picture(3))
        val material = ChooseMaterialModel(RtythmMusicData(music), pictures)

        var result: HandleVideoResult? = null
        CardPointFunManager.handleCardPointVideo(CardPointType.TEMPO, material, true,
            TempoConfig(1.0, 78643.0, 78643.0), { result = it })
        api.waitFor { result != null }

        val tempos = result!!.tempos!!
        // the server's beats come every 500 ms; the beat points run on without gaps
        assertTrue(tempos.isNotEmpty())
        tempos.zipWithNext().forEach { (a, b) -> assertEquals(a.end, b.start) }
        assertEquals(tempos.last().end, result!!.muxterInfo!!.totalAudioPointDuration)
        // every beat is filled with one of the chosen pictures, each at least once
        val filled = result!!.muxterInfo!!.allImageModelData!!
        assertTrue(filled.map { it.uri }.containsAll(pictures.map { it.uri }))
        assertTrue(filled.all { f -> pictures.any { it.uri == f.uri } })
    }

    // music whose beats come 600, 900, 700 and 1100 ms apart, over and over (points in µs)
    private fun unevenBeats(): RtythmMusicData {
        val points = (0 until 20).runningFold(0L) { t, i -> t + listOf(600L, 900L, 700L, 1100L)[i % 4] * 1000 }
        return RtythmMusicData(Music(duration = points.last(), rhythmSdata = "[{\"rhythmType\":1,\"pointTimes\":$points}]"))
    }

    @Test
    fun picturesRepeatedOverTwoRoundsTakeTheLengthOfEachOfTheirBeats() {
        val material = ChooseMaterialModel(unevenBeats(), arrayListOf(picture(1), picture(2)))
        var result: HandleVideoResult? = null
        CardPointFunManager.handleCardPointVideo(CardPointType.TEMPO, material, true,
            TempoConfig(2.0, 78643.0, 78643.0), { result = it })
        api.waitFor { result != null }
        assertEquals(listOf(600L, 900L, 700L, 1100L), result!!.muxterInfo!!.allImageModelData!!.map { it.duration })
    }

    /** The chosen pictures reach the next screen in a parcel: each comes back with its uri, type and dimensions. */
    @Test
    fun theChosenPicturesCrossToTheNextScreenWhole() {
        val pictures = arrayListOf(picture(1), picture(2))
        val parcel = android.os.Parcel.obtain()
        ChooseMaterialModel(null, pictures).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = ChooseMaterialModel.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(pictures, back.videoMaterial)
    }

    @Test
    fun musicSearchListsTheServersMatches() {
        val view = MusicSerachView(ApplicationProvider.getApplicationContext())
        view.serach("晨")
        val list = view.findViewById<RecyclerView>(R.id.music_serach_content)
        // the adapter's data (its item count also holds the load-more footer)
        val adapter = { list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>? }
        api.waitFor { adapter()?.data?.isNotEmpty() == true }
        val names = adapter()!!.data.map { (it as VideoChooseMusicBean).musicName }
        assertEquals(listOf("晨光"), names)
        assertEquals(View.GONE, view.findViewById<View>(R.id.cl_empty_layout).visibility)
    }

    /** A music search that fails (nothing answers at the API's address) takes the spinner away. */
    @Test
    fun aFailedMusicSearchHidesTheSpinner() {
        val search = open(android.content.Intent(ApplicationProvider.getApplicationContext(), SerachActivity::class.java))
        System.setProperty(ApiServer.SETTING, "http://127.0.0.1:1")
        val edit = search.findViewById<android.widget.EditText>(R.id.edit_search)
        edit.setText("晨")
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        api.waitFor { search.findViewById<View>(R.id.loading).visibility == View.GONE }
    }

    /** Pictures -> the music list -> a music's "use" -> the preview's "下一步" -> the muxer composes and publishes. */
    @Test
    // a phone's height for the preview
    @Config(qualifiers = "w360dp-h760dp")
    fun aChosenMusicMakesACardPointVideoThatIsPublished() {
        // the music-video flavour (the piaoquan one takes the same screens)
        AppConstants.flavour = AppConstants.Flavour.DUOSHAN
        api.answerWeChatSignIn("card-point")
        val app = ApplicationProvider.getApplicationContext<App>()
        val pictures = arrayListOf(0xffcc3333.toInt(), 0xff3333cc.toInt()).mapIndexed { i, color ->
            val file = File(app.cacheDir, "cp$i.png")
            file.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            AlbumMediaItem().apply { uri = Uri.fromFile(file); mimeType = "image/png"; width = 64; height = 64; size = file.length() }
        }
        val home = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup()
            .also { closers.add { it.pause().stop().destroy() } }.get()
        ChooseAudioMaterialActivity.launchActivity(home, ChooseMaterialModel(null, ArrayList(pictures)))
        val chooser = open(shadowOf(home).nextStartedActivity) as ChooseAudioMaterialActivity

        var use: View? = null
        api.waitFor {
            val list = chooser.supportFragmentManager.fragments.filterIsInstance<AudioMarkContentListFragment>().firstOrNull()?.getRecyclerView()
            use = (0 until (list?.childCount ?: 0)).firstNotNullOfOrNull { list!!.getChildAt(it).findViewById(R.id.select_next) }
            use != null
        }
        use!!.performClick()
        val preview = open(shadowOf(chooser).nextStartedActivity) as CardPointActivity
        // the service the preview's DraftControl starts comes up, as on a device, after the preview's onCreate has
        // posted its first draft message (Robolectric runs no service by itself)
        Robolectric.buildService(DraftHandleService::class.java).create().also { closers.add { it.destroy() } }
        assertEquals("节拍一", preview.findViewById<android.widget.TextView>(R.id.title_music_name_text).text.toString())
        // the speed buttons are on the phone's screen below the player
        assertTrue(preview.findViewById<View>(R.id.fast_container).getGlobalVisibleRect(android.graphics.Rect()))

        // "下一步" waits until the preview has its material ready (the player paces itself by the clock)
        val clock = { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        api.waitFor(30_000) {
            clock()
            preview.findViewById<View>(R.id.next_step_button).performClick()
            shadowOf(preview).peekNextStartedActivity() != null
        }
        val muxer = open(shadowOf(preview).nextStartedActivity) as CardPointMuxerActivity
        api.waitFor(60_000) { clock(); muxer.mIsComplete }

        assertTrue(muxer.mIsPublishSuccess)
        assertTrue(File(muxer.mOutputPath).length() > 0)
        // the published video takes the title hint the finished screen offers
        api.waitFor { Store.videos.values.any { it.get("uid").asInt == currentUser!!.uid && it.get("title").asString == "我的卡点视频" } }
        // with its length in seconds, and its draft saved
        val video = Store.videos.values.single { it.get("uid").asInt == currentUser!!.uid }
        assertEquals(VideoUitls.getDuration(muxer.mOutputPath) / 1_000_000, video.get("totalTime").asLong)
        assertTrue(Store.table("drafts").any { it.get("uid").asInt == currentUser!!.uid })
        // the draft's project is saved and marked composed (an earlier test's late draft status, which names no draft,
        // may make the screen save it once more)
        assertTrue(Store.table("projects").any { it.get("uid").asInt == currentUser!!.uid && it.get("produceStatus").asInt == 5 })
    }

    /** The preview's drawer for a picture whose file is gone (deleted after it was chosen) draws nothing instead of crashing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aGonePictureDrawsNothing() {
        assertNull(ImageDrawerProvider(720, 1280, 720, 1280, "/sdcard/gone.jpg", true, 1).getExtDrawer())
    }

    /** A 2 s clip for the preview's decode threads: a blue picture and a 440 Hz sound. */
    private fun clip() = File(ApplicationProvider.getApplicationContext<App>().cacheDir, "clip.mp4").also {
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=64x64:r=10", "-f", "lavfi", "-i", "sine=frequency=440",
            "-t", "2", "-pix_fmt", "yuv420p", "-c:a", "aac", it.path).inheritIO().start().waitFor()
    }

    private fun listener(start: () -> Unit = {}, data: (DecodeData) -> Unit = {}, release: () -> Unit = {}) = object : IDeocdeListener {
        override fun onDecodeStart(decodeData: DecodeData) = start()
        override fun onDecodeData(decodeData: DecodeData) = data(decodeData)
        override fun onDecodeComplete(type: MediaType) {}
        override fun onDecodeRelease(type: MediaType) = release()
        override fun onDecodeError(type: MediaType, it: Throwable) {}
    }

    /** The audio decode thread, started on a clip's first second, hands out that second's sound, then ends. */
    @Test
    fun theAudioDecodeThreadGivesTheClipsSound() {
        val thread = AudioDecodeThread(MediaClipItem(MediaType.AUDIO, clip().path, 0, 1000))
        var bytes = 0
        thread.setDecodecCallback(listener(data = { bytes += it.size }))
        thread.start()
        thread.run()
        // a second of 44.1 kHz mono 16-bit PCM
        assertTrue("$bytes bytes", bytes >= 80_000)
        thread.release()
    }

    /** stop() ends the video decode thread, a paused one too. */
    @Test
    fun aStoppedVideoDecodeThreadEnds() {
        val thread = VideoDecodeThread(MediaClipItem(MediaType.VIDEO, clip().path, 0, 2000))
        val paused = CountDownLatch(1)
        val released = CountDownLatch(1)
        thread.setDecodecCallback(listener(start = { thread.pause(); paused.countDown() }, release = { released.countDown() }))
        Thread(thread).apply { isDaemon = true }.start()
        assertTrue(paused.await(20, TimeUnit.SECONDS))
        Thread.sleep(300)
        thread.stop()
        assertTrue(released.await(10, TimeUnit.SECONDS))
    }

    /** Paused and then resumed, the audio decode thread decodes on to the clip's end. */
    @Test
    fun aResumedAudioDecodeThreadDecodesOn() {
        val thread = AudioDecodeThread(MediaClipItem(MediaType.AUDIO, clip().path, 0, 1000))
        thread.start()
        thread.pause()
        thread.resume()
        val run = Thread(thread).apply { isDaemon = true; start() }
        run.join(20_000)
        assertTrue(!run.isAlive)
        thread.release()
    }
}
