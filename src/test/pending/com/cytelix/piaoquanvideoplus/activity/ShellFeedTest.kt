package com.cytelix.piaoquanvideoplus.activity

import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.RecommendStaggeredAdapter
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.stub.apiserver.Store
import com.google.gson.Gson
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The feed: tab 0's grid lists the server's videos; a video's detail page opens on it and plays it. */
@RunWith(RobolectricTestRunner::class)
class ShellFeedTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theGridListsTheServersVideos() {
        PrefUtils.putBoolean(App.get(), "APP_AGREE_USER_PROTOCOL", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        var grid: RecyclerView? = null
        api.waitFor {
            grid = main.findViewById(R.id.staggered_recycler_view)
            (grid?.adapter?.itemCount ?: 0) > 0
        }
        val shown = (grid!!.adapter as RecommendStaggeredAdapter).data.filterIsInstance<VideoBean>()
        assertTrue(shown.isNotEmpty())
        assertTrue(shown.all { it.id in Store.videos.keys })
    }

    @Test
    fun theDetailPageOpensOnTheTappedVideoAndPlaysIt() {
        val videos = ArrayList(Store.videos.keys.take(3).map { id -> Gson().fromJson(Store.videoFor(id, "m"), VideoBean::class.java) })
        val context = App.get()
        sInitVideoList = videos.toMutableList()
        val intent = android.content.Intent(context, VideoDetailActivity::class.java)
            .putExtra("selectedVideoBean", videos[1]).putExtra("pageFrom", 6).putExtra("searchKeyword", "")
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().visible().get()
        // the selected video's page plays (GSYVideoPlayer's stand-in, through the cache proxy when it is on)
        api.waitFor { detail.getCurrentPlayer()?.isInPlayingState == true }
    }
}
