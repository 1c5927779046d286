/*
 * Exercises the music-video card-point side of the app against the API server. It covers the home
 * pager's category titles and cards, the launcher start in the DUOSHAN flavour, and 做同款 opening
 * the album with the card's music. It also covers the per-user home list cache on a database file
 * at schema version 19, a card fragment's state across recreation, the music search presenter, and
 * CardPointFunManager's beat-point handling. Expected values are read back from the server's Store
 * where it holds them, so the assertions follow whatever the Store is seeded with. The test that
 * changes the flavour puts PIAOQUAN back in a finally, and the database test refreshes the user
 * database before and after its work.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus

import android.Manifest
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.SplashActivity
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RhythmSdata
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.HeaderMaker
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui.MainActivity
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseVisualMaterialActivity
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.mvp.m.AudioMarkContentModel
import com.cytelix.piaoquanvideoplus.videocreate.mvp.p.MusicSerachPersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContentContract
import com.cytelix.stub.apiserver.Store
import android.database.sqlite.SQLiteDatabase
import androidx.fragment.app.FragmentActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.database.AppDatabaseHelper
import com.cytelix.piaoquanvideoplus.musicvideoplus.db.VideoListsDataDao
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoEntity
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoListCache
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui.CardPointVideoPlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The card-point jobs against the API stand-in: home pager, music search, beat points. */
@RunWith(RobolectricTestRunner::class)
class MusicVideoCardPointTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun homePagerShowsOneTitleForEachCategoryOfTheServersVideos() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The presenter's title adapter is filled once the category and video answers arrive.
        api.waitFor { activity.mPersenter.mAdapter?.data?.isNotEmpty() == true }

        val titles = activity.mPersenter.mAdapter!!.data.map { (it as HeaderMaker).tagName }
        // Expected titles are the Store's categories, in Store order, that have at least one
        // video; a category with no video gets no title.
        val expected = Store.categories.filter { cat -> Store.videos.values.any { it.get("categoryId") == cat.get("categoryId") } }
            .map { it.get("categoryName").asString }
        assertEquals(expected, titles)
        // the first title is selected, and the pager holds every video of the server
        assertEquals(Store.categories.first().get("categoryId").asInt, activity.mPersenter.finCurTitleId())
        assertEquals(Store.videos.size, activity.mPersenter.mVideoCardAdapter!!.getCount())
    }

    @Test
    fun theLaunchersStartShowsTheHomesCardsOnScreen() {
        // Switched inside the try so that the finally restores PIAOQUAN even when an assertion
        // fails.
        AppConstants.flavour = AppConstants.Flavour.DUOSHAN
        try {
            val app = App.get()
            PrefUtils.putBoolean(app, "APP_AGREE_USER_PROTOCOL", true)
            PrefUtils.putBoolean(app, "SPLASH_PERMISSION_ALERT", true)
            // Started with the package's launch intent, as a start from the launcher would be.
            val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
            // no cached videos: the splash's 2.5 s timer hands on to the music-video home
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            val next = shadowOf(splash).nextStartedActivity
            assertEquals(MainActivity::class.java.name, next.component!!.className)
            val home = Robolectric.buildActivity(MainActivity::class.java, next).setup()
            val cards = home.get().mPersenter
            // Waits until the first card has been laid out, so that its size and window position
            // are real.
            api.waitFor { cards.mVideoCardAdapter?.getCardViewAt(0)?.isLaidOut == true }

            val card = cards.mVideoCardAdapter!!.getCardViewAt(0)!!
            // The card's window position plus its width and height give its bounds; the card must
            // be shown, non-empty and inside the decor view's area.
            val at = IntArray(2).also { card.getLocationInWindow(it) }
            val bounds = Rect(at[0], at[1], at[0] + card.width, at[1] + card.height)
            val screen = home.get().window.decorView.let { Rect(0, 0, it.width, it.height) }
            assertTrue("card $bounds on screen $screen", card.isShown && !bounds.isEmpty && screen.contains(bounds))
            home.pause().stop().destroy()
        } finally {
            AppConstants.flavour = AppConstants.Flavour.PIAOQUAN
        }
    }

    @Test
    fun doSameOnACardPointCardOpensTheAlbumWithThatCardsMusic() {
        // a signed-in user with a bound phone, who lets the app read the album
        synchronized(Store) { Store.user(1)!!.apply { addProperty("unionid", "wx-union-mv"); addProperty("phoneNumber", "13800000000") } }
        api.answerWeChatSignIn("mv")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val cards = home.get().mPersenter
        api.waitFor { cards.mVideoCardAdapter?.data?.isNotEmpty() == true }
        // Takes the player of the first card whose project has rhythmMusicFlag 1, the card-point
        // kind that offers 做同款.
        val player = cards.mVideoCardAdapter!!.getPlayer(cards.mVideoCardAdapter!!.data.indexOfFirst { it.produceProjectDataV2?.rhythmMusicFlag == 1 })!!

        val button = player.findViewById<TextView>(R.id.cv_recreate)
        assertEquals("做同款" to View.VISIBLE, button.text.toString() to button.visibility)
        button.performClick()
        // The album screen is started through the application, so the application's shadow records
        // the intent rather than the home activity's.
        api.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(ChooseVisualMaterialActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The music reaches the album screen through a static field, read with get(null);
        // isAccessible is set so that a non-public field can be read.
        val music = ChooseVisualMaterialActivity::class.java.getDeclaredField("mRtythmMusicData").apply { isAccessible = true }.get(null) as RtythmMusicData
        // Both the card's music id and its project id must carry over to the album screen.
        assertEquals("r2" to "project-4", music.rhythmMusicData!!.musicId to music.projectId)
        home.pause().stop().destroy()
    }

    @Test
    fun twoUsersOnAnUpgradedInstallEachKeepTheSameHomeListInTheCache() {
        AppDatabaseHelper.refreshUserDatabase()
        // Deletes the database file and creates its folder so that a version-19 file can be
        // written in its place.
        val file = App.get().getDatabasePath("QingquVideoPlus.db").apply { delete(); parentFile!!.mkdirs() }
        // the list cache's table as schema version 19 made it
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // Here version, user and data are each UNIQUE on their own, so a second row with the
            // same data would be refused in this shape. The inserts below open the file through
            // the app, which finds it at version 19.
            execSQL("CREATE TABLE `cardpoint_videolists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `createTime` VARCHAR, `version` INTEGER, `user` INTEGER, `data` VARCHAR, UNIQUE (`version`), UNIQUE (`user`), UNIQUE (`data`))")
            // Sets SQLite's user_version on the file to 19.
            version = 19
            close()
        }
        // An empty VideoEntity serialized once; both users store this identical string.
        val lists = JsonUtil.t2Json2(VideoEntity())
        assertTrue(VideoListsDataDao.insertVideoListData(VideoListCache(userId = 1, lists = lists)))
        assertTrue(VideoListsDataDao.insertVideoListData(VideoListCache(userId = 2, lists = lists)))
        // User 2's row reads back with the same lists string.
        assertEquals(lists, VideoListsDataDao.queryVideoListByUserId(2).lists)
        // The same refresh as at the start, run after this test's rows are written.
        AppDatabaseHelper.refreshUserDatabase()
    }

    @Test
    fun aVideoCardComesBackWithItsVideoWhenTheScreenIsRecreated() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CardPointVideoPlayerFragment(VideoBean(videoPath = Store.base + "/media/sample.mp4"), 3), "card").commitNow()
        // recreate() replaces the activity; the fragment found by tag afterwards is the one its
        // manager restored, and it must still hold the same video path and position.
        host.recreate()
        val card = host.get().supportFragmentManager.findFragmentByTag("card") as CardPointVideoPlayerFragment
        assertEquals(Store.base + "/media/sample.mp4" to 3, card.item.videoPath to card.position)
        host.pause().stop().destroy()
    }

    @Test
    fun aMusicSearchListsTheServersMatches() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val list = RecyclerView(context)
        // A minimal view for the presenter: root tag 0, no chosen material, and a plain
        // RecyclerView for the presenter's list.
        val view = object : IAudioMarkContentContract.View {
            override fun getRootTag(): Tag? = Tag(0, tagId = 0)
            override fun getSelectVideoMateria(): ChooseMaterialModel? = null
            override fun getViewContext() = context
            override fun getRecyclerView() = list
        }
        val presenter = MusicSerachPersenter(AudioMarkContentModel(), view)
        // initView runs before any search; the adapter checked below is read from the presenter
        // after the search.
        presenter.initView()
        var found: List<VideoChooseMusicBean>? = null

        presenter.serachMusic("晚") { found = it }
        api.waitFor { found != null }

        assertEquals(listOf("晚风"), found!!.map { it.musicName })
        // The presenter's adapter is expected to hold the same matches the callback received.
        assertEquals(listOf("晚风"), presenter.mAdapter!!.data.map { (it as VideoChooseMusicBean).musicName })

        // Reset so that the wait below sees the second search's answer, not the first one's.
        found = null
        presenter.serachMusic("没有这首") { found = it }
        api.waitFor { found != null }
        // A word with no match yields an empty list through the same callback.
        assertTrue(found!!.isEmpty())
    }

    @Test
    fun rhythmDataFromTheServerPutsEachPictureOnOneBeat() {
        var music: Music? = null
        AudioMarkContentModel().getRhythmMusicData(1, "r1", object : BaseResponseSubscriber<Music>() {
            override fun responseOnNext(t: Music) { music = t }
        })
        api.waitFor { music != null }
        val points = JsonUtil.getListFromJson(music!!.rhythmSdata, Array<RhythmSdata>::class.java)!![0].pointTimes
        // The beat is the gap between the first two point times divided by 1000; for example,
        // points 0 and 500000 give a beat of 500.
        val beat = (points[1] - points[0]) / 1000

        // Each picture has a slightly different duration (1501 to 1504), but the expected total
        // depends only on the beat.
        val pictures = (1..4).map { i ->
            AlbumMediaItem().apply { mimeType = "image/png"; width = 64; height = 64; duration = 1500L + i }
        }
        val model = ChooseMaterialModel(RtythmMusicData(music), ArrayList(pictures))

        // SKIP mode (the card-point layout hands the material to the manager first): every picture takes exactly one beat of the server's music
        CardPointFunManager.initMaterial(model)
        // Four pictures at one beat each: with a beat of 500, the expected total is 4 × 500 =
        // 2000.
        assertEquals(pictures.size * beat, CardPointFunManager.getSkipCardPointTotalDuration(CardPointType.SKIP, model, null))
    }

    @Test
    fun videosOnMusicWithoutBeatPointsStillGetTheCardPointTypeAndConfig() {
        // An empty rhythmSdata array means the music has no beat points at all.
        val music = Music(duration = 180000, rhythmSdata = "[]")
        val videos = (1..4).map { i ->
            AlbumMediaItem().apply { mimeType = "video/mp4"; width = 64; height = 64; duration = 5000L + i }
        }
        val model = ChooseMaterialModel(RtythmMusicData(music), ArrayList(videos))

        // Even without beats, video material is typed TEMPO and still gets a config.
        assertEquals(CardPointType.TEMPO, CardPointFunManager.getCardPointType(model))
        assertTrue(CardPointFunManager.getConfig(null, model) != null)
    }
}
