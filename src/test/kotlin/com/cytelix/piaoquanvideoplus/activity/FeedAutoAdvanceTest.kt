/*
 * Seeds fifteen extra videos, opens the main screen and lets its first feed page play clip after
 * clip, each 1 s long, until five recommendations have followed the seed. It then checks that the
 * page's list holds each video only once.
 */
package com.cytelix.piaoquanvideoplus.activity

import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.VideoPageAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.stub.apiserver.Store
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Play: a feed video played to its end goes on to its first recommendation, next in its page's horizontal list. */
@RunWith(RobolectricTestRunner::class)
class FeedAutoAdvanceTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aPageAdvancingThroughFiveRecommendationsBringsNoVideoTwice() {
        ShadowChoreographer.setPaused(true)
        // the decoder knows the clip, 1 s long; 15 videos beside the seed's, newest first
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Store.base + "/media/sample.mp4"), ShadowMediaPlayer.MediaInfo(1000, 0))
        synchronized(Store) {
            // Ids 7401 to 7415 are copies of video 1; timestamps fall by one per n, so 7401 is the
            // newest.
            for (n in 1..15) Store.videos[7400 + n] = Store.videos[1]!!.deepCopy().apply {
                addProperty("id", 7400 + n); addProperty("gmtCreateTimestamp", 1_800_000_000_000L - n)
            }
        }
        PrefUtils.putBoolean(App.get(), "APP_AGREE_USER_PROTOCOL", true)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        lateinit var feed: RecyclerView
        api.waitFor { (screen.get().findViewById<RecyclerView>(R.id.swipe_target)?.also { feed = it }?.adapter?.itemCount ?: 0) > 0 }
        val page = (feed.adapter as VideoPageAdapter).data.filterIsInstance<VideoPageEntity>().first()
        // Waits up to 60 s; each advance needs one 1-second clip to play to its end.
        api.waitFor(60_000) { page.currentPosition >= 5 }
        val shown = page.listVideos.map { it.id }
        // distinct() keeps the first of each id, so the two lists match only when no id repeats.
        assertEquals(shown.distinct(), shown)
        screen.pause().stop().destroy()
    }
}
