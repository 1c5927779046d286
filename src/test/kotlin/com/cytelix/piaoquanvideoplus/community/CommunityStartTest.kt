/*
 * Drives the community flavour of the app through Robolectric against the API server that
 * ApiServerRule provides. It covers the splash's hand-off to the community home, the first-run
 * gender-and-age form and recommended topics, the recommended video feed, the mine tab's counts,
 * and the more menu's like. Each test seeds the server's Store or the app's prefs first, then
 * builds activities with Robolectric. It then uses api.waitFor to let the network answers land
 * before asserting. AppConstants.flavour is global state that these tests change, so the @After
 * method sets it back to PIAOQUAN after every test.
 */
package com.cytelix.piaoquanvideoplus.community

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.SplashActivity
import com.cytelix.piaoquanvideoplus.activity.user.MineInfoSettingActivity
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.activity.CommunityFansAndFollowActivity
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity
import com.cytelix.piaoquanvideoplus.community.activity.GenderAndAgeActivity
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.stub.apiserver.RequestApiRoutes
import com.cytelix.stub.apiserver.Store
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Year
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CommunityStartTest {
    /**
     * The rule gives each test the API server; its answerWeChatSignIn extension signs a user in,
     * and waitFor is used to hold the test until its lambda returns true.
     */
    @get:Rule
    val api = ApiServerRule()

    @After
    fun backToTheBuildsFlavour() {
        // launch() and the mine and like tests leave the flavour at COMMUNITY, so it is reset here
        // to keep the next test from starting in the community flavour.
        AppConstants.flavour = AppConstants.Flavour.PIAOQUAN
    }

    /** The launcher's start in the community flavour: the splash hands on to the community home. */
    private fun launch(): ActivityController<CommunityMainActivity> {
        // Set before the splash is built; the assertion below expects the splash to hand on to the
        // community home rather than another flavour's home.
        AppConstants.flavour = AppConstants.Flavour.COMMUNITY
        val app = App.get()
        // These two prefs mark the user protocol as agreed and the permission alert as seen, the
        // state a returning user has before the splash runs.
        PrefUtils.putBoolean(app, "APP_AGREE_USER_PROTOCOL", true)
        PrefUtils.putBoolean(app, "SPLASH_PERMISSION_ALERT", true)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No cached videos: the splash's 2.5 s timer does the launch.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // nextStartedActivity takes the recorded intent off the queue, and the home is then built
        // from that same intent, extras included.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(CommunityMainActivity::class.java.name, next.component!!.className)
        // The returned controller belongs to the caller, which pauses, stops and destroys it when
        // done.
        return Robolectric.buildActivity(CommunityMainActivity::class.java, next).setup()
    }

    @Test
    fun aSignedInFirstStartAsksGenderAndAgeOnceAndOffersTheRecommendedTopicsOnce() {
        // One topic is written into the server's topics table inside the Store lock, as other
        // threads may read the Store, so the home has exactly one recommended topic to list.
        synchronized(Store) { Store.table("topics").add(JsonObject().apply { addProperty("id", 901); addProperty("name", "周末烘焙"); addProperty("participantNum", 3) }) }
        // A fresh sign-in has no saved personal info, so the home's first start is expected to ask
        // for gender and age.
        api.answerWeChatSignIn("first-start")
        val home = launch()
        val first = home.get()
        // The home starts GenderAndAgeActivity on its own; the intent is kept so the form can be
        // built from it below.
        val asked = shadowOf(first).nextStartedActivity
        assertEquals(GenderAndAgeActivity::class.java.name, asked.component!!.className)
        var topics: RecyclerView? = null
        // The recycler is looked up again on every check because it may only be in the window once
        // the topics arrive; on the second launch it is expected to be absent.
        api.waitFor { topics = first.window.decorView.findViewById(R.id.recommend_topic_recycler_view); (topics?.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("周末烘焙"), (topics!!.adapter as BaseQuickAdapter<TopicInfo, *>).data.map { it.name })

        // Built from the home's own intent so the form receives whatever extras the home passed.
        val form = Robolectric.buildActivity(GenderAndAgeActivity::class.java, asked).setup()
        form.get().findViewById<View>(R.id.gender_female_image).performClick()
        form.get().findViewById<View>(R.id.next_step_button).performClick()
        // Choosing female and pressing next finishes the form; the answer reaches the server
        // asynchronously, hence the wait on the user's "sex" below.
        assertTrue(form.get().isFinishing)
        form.pause().stop().destroy()
        // The server-side record of the signed-in user; its "sex" property appears once the form's
        // request has been handled.
        val user = Store.user(getCurrentUser()!!.uid)!!
        api.waitFor { user.has("sex") }
        // 设置 shows the answers: 女 and the bracket of the form's age (40) by decade of birth
        val settings = Robolectric.buildActivity(MineInfoSettingActivity::class.java).setup()
        val ages = settings.get().findViewById<RecyclerView>(R.id.age_list)
        api.waitFor { ages.adapter != null }
        val bracket = (ages.adapter as MineInfoSettingActivity.AgeAdapter).let { a -> a.data.first { it.itemId == a.selectedAge }.nameZhCn }
        // mSex 2 is the female answer. The age bracket is the tens digit of the birth year of a
        // 40-year-old: a birth year ending in 85 gives (year / 10) % 10 = 8 and so "80后".
        assertEquals(listOf(2, "${(Year.now().value - 40) / 10 % 10}0后"), listOf(settings.get().mSex, bracket))
        settings.pause().stop().destroy()
        home.pause().stop().destroy()

        // A second launch with the same signed-in user and the prefs saved by the first start.
        val again = launch()
        // (a late answer to the splash may start the home once more)
        val started = generateSequence { shadowOf(again.get()).nextStartedActivity }.map { it.component!!.className }.toList()
        assertFalse(GenderAndAgeActivity::class.java.name in started)
        assertNull(again.get().window.decorView.findViewById<View>(R.id.recommend_topic_recycler_view))
        again.pause().stop().destroy()
    }

    @Test
    fun theCommunityStartReachesTheCommunityHomeAndListsTheServersRecommendedVideos() {
        // The home's recommended list is checked against the server's feed order.
        val home = launch()
        val list = home.get().findViewById<RecyclerView>(R.id.fragment_home_recycler_view)
        // a video's row on screen, not the empty view
        api.waitFor { list.getChildAt(0)?.findViewById<View>(R.id.community_recommend_title_text) != null }
        @Suppress("UNCHECKED_CAST")
        val shown = (list.adapter as BaseQuickAdapter<VideoBean, *>).data.map { it.id }
        // The server's feed in its own order. The home may hold only its first page, so only as
        // many ids as are shown are compared.
        val served = RequestApiRoutes.feed().map { it.get("id").asInt }
        assertEquals(served.take(shown.size), shown)
        home.pause().stop().destroy()
    }

    @Test
    fun theMineTabShowsTheUsersCountsAndOpensFansAndFollows() {
        // Set directly because this test builds the home without the splash.
        AppConstants.flavour = AppConstants.Flavour.COMMUNITY
        api.answerWeChatSignIn("code-community-mine")
        val uid = getCurrentUser()!!.uid
        // a fan, two followed users and a video of the user's
        listOf(1 to uid, uid to 1, uid to 2).forEach { (from, to) ->
            Store.table("follows").add(JsonObject().apply { addProperty("from", from); addProperty("to", to); addProperty("ts", 1L) })
        }
        // Gives the user one video, which the 全部视频 count below reflects.
        Store.videos.values.first().addProperty("uid", uid)
        // the first-run questions and topics are behind this user
        listOf("hasSavePersonalizedInfo", "hasShowRecommendTopicWindow").forEach { PrefUtils.putBoolean(App.get(), it, true) }

        val home = Robolectric.buildActivity(CommunityMainActivity::class.java).setup()
        val main = home.get()
        // the tab bar's 我的
        main.findViewById<RecyclerView>(R.id.tab_recycler_view).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val fans = main.findViewById<TextView>(R.id.fans_count_text)
        // The counts come from the server, so the test waits on the fans text; the follow and
        // video counts are then read without a further wait.
        api.waitFor { fans.text.toString() == "1" }
        assertEquals("2", main.findViewById<TextView>(R.id.follow_count_text).text.toString())
        assertEquals("全部视频 1", main.findViewById<TextView>(R.id.all_video_text).text.toString())
        val videos = main.findViewById<RecyclerView>(R.id.user_main_video_recycler_view).adapter as BaseQuickAdapter<*, *>
        // The user's video grid loads apart from the counts.
        api.waitFor { videos.data.isNotEmpty() }

        fans.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(CommunityFansAndFollowActivity::class.java.name, opened.component!!.className)
        // The default of 0 means a missing initPageIndex extra fails the check; the fans count
        // opens page 1.
        assertEquals(1, opened.getIntExtra("initPageIndex", 0))
        home.pause().stop().destroy()
    }

    @Test
    fun theMoreMenusLikeEntryLikesTheUsersVideo() {
        AppConstants.flavour = AppConstants.Flavour.COMMUNITY
        api.answerWeChatSignIn("code-community-like")
        val uid = getCurrentUser()!!.uid
        // The first video in the Store is made the user's, and its id is kept to find it among the
        // user's favorites.
        val video = Store.videos.values.first().apply { addProperty("uid", uid) }.get("id").asInt
        listOf("hasSavePersonalizedInfo", "hasShowRecommendTopicWindow").forEach { PrefUtils.putBoolean(App.get(), it, true) }
        val home = Robolectric.buildActivity(CommunityMainActivity::class.java).setup()
        val main = home.get()
        main.findViewById<RecyclerView>(R.id.tab_recycler_view).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val grid = main.findViewById<RecyclerView>(R.id.user_main_video_recycler_view)
        // until the video arrives, position 0 holds the list's empty view
        api.waitFor { grid.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.community_grid_video_more) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.community_grid_video_more).performClick()
        // Runs the posted work that shows the more menu before its text is searched.
        ShadowLooper.idleMainLooper()
        // single() fails the test unless exactly one view in the window shows 点赞.
        val like = ArrayList<View>().also { main.window.decorView.findViewsWithText(it, "点赞", View.FIND_VIEWS_WITH_TEXT) }.single()
        (like.parent as View).performClick()
        // The like shows up as the video id in the favorites entry keyed "u" plus the uid, read
        // under the Store lock.
        api.waitFor { synchronized(Store) { Store.favorites["u$uid"]?.contains(video) == true } }
        home.pause().stop().destroy()
    }
}
