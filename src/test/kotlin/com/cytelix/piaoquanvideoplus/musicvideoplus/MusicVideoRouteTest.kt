/*
 * Checks music-video screens reached through ARouter paths, against the server. initRouter resets
 * ARouter before each test so routes resolve in this test's application. One test taps the
 * settings tab and reads the started intent. The other gives user 1 a third video, opens the user
 * page, taps the third tile and waits until the detail screen's third row plays.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui.MainActivity
import com.cytelix.piaoquanvideoplus.musicvideoplus.setting.SettingsActivity
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.UserHomePageActivity
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.adapter.MineVideoDetailAdapter
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.adapter.UserVideoListAdapter
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.ui.MineVideoDetailActivity
import com.cytelix.stub.apiserver.Store
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer

/** The music-video screens reached through their ARouter paths: the home's settings tab, the user page's tiles. */
@RunWith(RobolectricTestRunner::class)
class MusicVideoRouteTest {
    @get:Rule
    val api = ApiServerRule()

    @Before
    fun initRouter() {
        // ARouter is inited once a process, by the first App; the tests of this JVM each have their own App, so it
        // is inited again on this one (destroy is allowed in debug mode only).
        ARouter.openDebug()
        ARouter.getInstance().destroy()
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun theSettingsTabOpensTheSettingsScreenByItsRoute() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()

        // The tab starts its screen by route, and the application's shadow records the intent.
        home.get().findViewById<View>(R.id.ll_home_tab_setting).performClick()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started?.component?.className)
        // the home's requests are still out: closed, it drops their answers instead of laying out players in the next test
        home.pause().stop().destroy()
    }

    @Test
    fun aVideoOpenedFromTheThirdTileOfTheUserPagePlays() {
        // Frame callbacks stop firing on their own while the lists load.
        ShadowChoreographer.setPaused(true)
        // Every media source reports a 10,000 ms duration and no preparation delay, so players can
        // reach the playing state.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // a user with three videos
        synchronized(Store) {
            Store.user(1)!!.addProperty("unionid", "wx-union-tiles")
            // deepCopy leaves the source row untouched when its id is overwritten. The map key 901
            // and the copy's id agree.
            Store.videos[901] = Store.videos.values.first { it.get("uid").asInt == 1 }.deepCopy().apply { addProperty("id", 901) }
        }
        api.answerWeChatSignIn("tiles")
        val page = Robolectric.buildActivity(UserHomePageActivity::class.java).setup()
        val tiles = page.get().findViewById<RecyclerView>(R.id.user_video_list)
        api.waitFor { (tiles.adapter as UserVideoListAdapter).data.size == 3 }
        // Scrolling may not lay the row out at once, so its holder is waited for before the click.
        tiles.scrollToPosition(2)
        api.waitFor { tiles.findViewHolderForAdapterPosition(2) != null }

        tiles.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        // Builds the detail screen from the intent the tile click recorded.
        val detail = Robolectric.buildActivity(MineVideoDetailActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        val rows = detail.get().mPersenter!!.mAdapter as MineVideoDetailAdapter
        // Row 2 of the detail stands for the third tile, and the test passes once its player
        // reports playing.
        api.waitFor { rows.getPlayer(2)?.isInPlayingState == true }
        // The detail is closed before the page it was opened from.
        detail.pause().stop().destroy()
        page.pause().stop().destroy()
    }
}
