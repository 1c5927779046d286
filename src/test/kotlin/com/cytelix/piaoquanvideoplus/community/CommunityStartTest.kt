package com.cytelix.piaoquanvideoplus.community

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.SplashActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity
import com.cytelix.stub.apiserver.RequestApiRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CommunityStartTest {
    @get:Rule
    val api = ApiServerRule()

    @After
    fun backToTheBuildsFlavour() {
        AppConstants.flavour = AppConstants.Flavour.PIAOQUAN
    }

    @Test
    fun theCommunityStartReachesTheCommunityHomeAndListsTheServersRecommendedVideos() {
        AppConstants.flavour = AppConstants.Flavour.COMMUNITY
        val app = App.get()
        PrefUtils.putBoolean(app, "APP_AGREE_USER_PROTOCOL", true)
        PrefUtils.putBoolean(app, "SPLASH_PERMISSION_ALERT", true)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No cached videos: the splash's 2.5 s timer does the launch.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(CommunityMainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(CommunityMainActivity::class.java, next).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.fragment_home_recycler_view)
        api.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val shown = (list.adapter as BaseQuickAdapter<VideoBean, *>).data.map { it.id }
        val served = RequestApiRoutes.feed().map { it.get("id").asInt }
        assertEquals(served.take(shown.size), shown)
    }
}
