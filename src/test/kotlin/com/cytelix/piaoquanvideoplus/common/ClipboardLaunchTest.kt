/*
 * Robolectric tests of how SplashActivity reads a share text left on the clipboard. The text sits
 * between CLIP_FLAG_PREFIX_NEW and CLIP_FLAG_SUFFIX_NEW. From such a JSON body, the video named in
 * data.content and the launch details in reportData must end up in App's h5MsgVid, cutBoard and
 * cutBoardInfo. Other text must change none of them. The last test follows the launch on to
 * MainActivity and checks that the shared video heads the feed.
 */
package com.cytelix.piaoquanvideoplus.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.SplashActivity
import com.cytelix.piaoquanvideoplus.adapter.VideoPageAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ClipboardLaunchTest {
    @get:Rule
    val api = ApiServerRule()

    /**
     * Writes plain text to the system clipboard through the application context, where the splash
     * will read it.
     */
    private fun clip(text: String) {
        val app = App.get()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", text))
    }

    @Test
    fun sharedTextOnTheClipboardIsReadIntoTheAppAtStart() {
        // A share text as the H5 page writes it: the video in data.content, the launch report in reportData.
        clip(CLIP_FLAG_PREFIX_NEW +
            "{\"type\":1,\"data\":{\"content\":\"{\\\"id\\\":42}\",\"isEncoded\":0,\"cutBoardInfo\":\"from-h5\"}," +
            "\"reportData\":{\"content\":{\"downloadFromVideoId\":42,\"downloadFromAppType\":\"7\"},\"isEncoded\":0}}" +
            CLIP_FLAG_SUFFIX_NEW)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Runs the work the splash posted to the main looper, which includes the clipboard read.
        ShadowLooper.idleMainLooper()

        val app = App.get()
        assertEquals(42, app.h5MsgVid)
        assertEquals("7", app.cutBoard)
        assertEquals("from-h5", app.cutBoardInfo)
    }

    @Test
    fun otherTextLeavesTheAppAsItWas() {
        clip("just some text")
        // The test compares against the value read just before, so it does not depend on App's
        // starting value.
        val before = App.get().h5MsgVid
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertEquals(before, App.get().h5MsgVid)
        // A null cutBoardInfo and an empty one are both treated as unchanged.
        assertEquals("", App.get().cutBoardInfo ?: "")
    }

    @Test
    fun theSharedVideoComesFirstInTheFeed() {
        // These two preferences skip the protocol and permission prompts, so the splash goes
        // straight on to start the next page.
        PrefUtils.putBoolean(App.get(), "APP_AGREE_USER_PROTOCOL", true)
        PrefUtils.putBoolean(App.get(), "SPLASH_PERMISSION_ALERT", true)
        // a new user has no cached feed (the static database helper keeps an earlier test's, which the splash would put first)
        com.cytelix.piaoquanvideoplus.database.dao.VideoCacheDao.clearCache()
        // video 2 is not the newest, which the feed would show first
        clip(CLIP_FLAG_PREFIX_NEW + "{\"type\":1,\"data\":{\"content\":\"{\\\"id\\\":2}\",\"isEncoded\":0}}" + CLIP_FLAG_SUFFIX_NEW)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // the splash reads the clipboard once its window is laid out; the feed's endless guide animation then needs the frames paused
        ShadowLooper.idleMainLooper()
        ShadowChoreographer.setPaused(true)
        var next: Intent? = null
        // The splash starts the main page after some delay, so the test polls for its next started
        // intent.
        api.waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        // visible() attaches the window, so the feed's RecyclerView lays out and the adapter gets
        // a count.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible()
        var feed: RecyclerView? = null
        api.waitFor { feed = main.get().findViewById(R.id.swipe_target); (feed?.adapter?.itemCount ?: 0) > 0 }
        // The adapter mixes kinds of entries; only the first VideoPageEntity is checked, and its
        // video must be 2.
        assertEquals(2, (feed!!.adapter as VideoPageAdapter).data.filterIsInstance<VideoPageEntity>().first().topVideoBean.id)
        main.pause().stop().destroy()
    }
}
