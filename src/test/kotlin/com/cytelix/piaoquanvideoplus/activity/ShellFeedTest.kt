package com.cytelix.piaoquanvideoplus.activity

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.fragment.main.FollowFragment
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.adapter.RecommendStaggeredAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoPageAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.follow
import com.cytelix.piaoquanvideoplus.player.CommonPlayer
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.view.comment.FollowCardWindow
import com.cytelix.piaoquanvideoplus.view.user.RecommendUserView
import com.cytelix.piaoquanvideoplus.wxapi.WXEntryActivity
import com.cytelix.stub.apiserver.OssStore
import com.cytelix.stub.apiserver.Store
import com.google.gson.Gson
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The feed: tab 0's grid lists the server's videos; a video's detail page opens on it and plays it. */
@RunWith(RobolectricTestRunner::class)
class ShellFeedTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theGridListsTheServersVideos() {
        // the feed's first video shows an endlessly repeating scroll guide: frames run only as the clock moves
        ShadowChoreographer.setPaused(true)
        // Set before the activity is built, so the value is already stored when MainActivity
        // starts.
        PrefUtils.putBoolean(App.get(), "APP_AGREE_USER_PROTOCOL", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // tab 0 opens on the category's full-screen feed; back turns it into the grid of those videos
        api.waitFor { (main.findViewById<RecyclerView>(R.id.swipe_target)?.adapter?.itemCount ?: 0) > 0 }
        main.onBackPressed()
        var grid: RecyclerView? = null
        // grid is looked up again on every poll, because the grid's view appears only after back.
        api.waitFor {
            grid = main.findViewById(R.id.staggered_recycler_view)
            (grid?.adapter?.itemCount ?: 0) > 0
        }
        // Only the VideoBean items are checked, and every one must be a video that Store holds.
        val shown = (grid!!.adapter as RecommendStaggeredAdapter).data.filterIsInstance<VideoBean>()
        assertTrue(shown.isNotEmpty())
        assertTrue(shown.all { it.id in Store.videos.keys })
    }

    @Test
    fun theFeedLoadsMoreOfTheVideosNotYetShownAndReportsEachPlay() {
        ShadowChoreographer.setPaused(true)
        // a category of 12 parts, the first tab, each part its own clip in the stand-in's store; the
        // decoder knows those addresses only
        val clip = { id: Int -> DataSource.toDataSource(OssStore.url("oss/clips/$id.mp4")) }
        synchronized(Store) {
            // Category 9 goes in at index 0, making it the first tab; its other fields copy the
            // old first category's.
            Store.categories.add(0, Store.categories[0].deepCopy().apply { addProperty("categoryId", 9); addProperty("categoryName", "连载") })
            // Parts 901 to 912 are titled 连载第1段 to 连载第12段, with timestamps falling with n, so 901
            // is the newest and comes first in the feed.
            for (n in 1..12) Store.videos[900 + n] = Store.videos[1]!!.deepCopy().apply {
                addProperty("id", 900 + n); addProperty("categoryId", 9); addProperty("title", "连载第${n}段")
                addProperty("gmtCreateTimestamp", 1_800_000_000_000L - n)
                // Each part gets its own copy of sample.mp4 under its own OSS key, and its
                // videoPath points there.
                Store.objects["oss/clips/${900 + n}.mp4"] = Store.javaClass.getResource("sample.mp4")!!.readBytes()
                addProperty("videoPath", OssStore.url("oss/clips/${900 + n}.mp4"))
                // Each clip is 10,000 ms long with no preparation delay.
                ShadowMediaPlayer.addMediaInfo(clip(900 + n), ShadowMediaPlayer.MediaInfo(10_000, 0))
            }
        }
        val prepared = ArrayList<ShadowMediaPlayer>()
        // Every player the app creates is appended here in creation order; the check after the
        // loop needs exactly one per part.
        ShadowMediaPlayer.setCreateListener { _, player -> prepared += player }
        PrefUtils.putBoolean(App.get(), "APP_AGREE_USER_PROTOCOL", true)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        lateinit var feed: RecyclerView
        val titles = { (feed.adapter as VideoPageAdapter).data.filterIsInstance<VideoPageEntity>().map { it.topVideoBean.title } }
        api.waitFor { screen.get().findViewById<RecyclerView>(R.id.swipe_target)?.also { feed = it } != null && titles().isNotEmpty() }
        // swipe on page by page; each settled page plays its own clip (the reused players' too) and loads more near the end
        for (page in 0..11) {
            if (page > 0) {
                api.waitFor { titles().size > page }
                feed.smoothScrollToPosition(page)
                api.waitFor { feed.scrollState == RecyclerView.SCROLL_STATE_IDLE && (feed.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == page }
            }
            // The newest player must be started on this page's clip: page 0 wants 901 and page 11
            // wants 912.
            api.waitFor { prepared.lastOrNull()?.state == ShadowMediaPlayer.State.STARTED && prepared.last().dataSource == clip(901 + page) }
        }
        // Waits for at least twelve played reports, one per part, before the list is read.
        api.waitFor { synchronized(Store) { Store.reports.count { it["path"] == "/longvideoapi/video/played" } } >= 12 }
        assertEquals((1..12).map { "连载第${it}段" }, titles())
        val plays = synchronized(Store) { Store.reports.filter { it["path"] == "/longvideoapi/video/played" }.map { it["videoId"] + "/" + it["autoType"] } }
        // distinct() folds repeated reports of one pair; 901 is reported with autoType 21 and each
        // of 902 to 912 with 12, in play order.
        assertEquals(listOf("901/21") + (902..912).map { "$it/12" }, plays.distinct())
        // on its first prepare, with no error told
        assertEquals((901..912).map(clip), prepared.map { it.dataSource })
        assertTrue(synchronized(Store) { Store.reports.none { it.values.any { v -> "videoPlayError" in v } } })
        screen.pause().stop().destroy()
    }

    @Test
    fun theDetailPageOpensOnTheTappedVideoAndPlaysIt() {
        ShadowChoreographer.setPaused(true)
        // what the device's decoder would tell of the video
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // The first three of Store's video ids, each turned into a VideoBean from Store's JSON for
        // it.
        val videos = ArrayList(Store.videos.keys.take(3).map { id -> Gson().fromJson(Store.videoFor(id, "m"), VideoBean::class.java) })
        val context = App.get()
        // Set before the activity is built; videos[1], the middle of the three, is the selected
        // video.
        sInitVideoList = videos.toMutableList()
        val intent = android.content.Intent(context, VideoDetailActivity::class.java)
            .putExtra("selectedVideoBean", videos[1]).putExtra("pageFrom", 6).putExtra("searchKeyword", "")
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().visible().get()
        // the selected video's page plays (GSYVideoPlayer's stand-in, through the cache proxy when it is on)
        api.waitFor { detail.getCurrentPlayer()?.isInPlayingState == true }
    }

    @Test
    fun theFollowTabListsTheFollowedUsersVideosAndChangesWithFollows() {
        ShadowChoreographer.setPaused(true)
        api.answerWeChatSignIn("code-follow-tab")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val main = controller.get()
        // Follows uid when on is true and unfollows it when on is false, then waits until Store's
        // follows table agrees.
        fun followed(uid: Int, on: Boolean) {
            follow(main, uid, !on)
            api.waitFor { Store.table("follows").any { it.get("to").asInt == uid } == on }
        }
        followed(2, true)
        main.toFragment(1, 1)
        api.waitFor { main.supportFragmentManager.fragments.any { it is FollowFragment && it.view != null } }
        // single() throws unless exactly one FollowFragment is attached.
        val tab = main.supportFragmentManager.fragments.filterIsInstance<FollowFragment>().single()
        // Reads the tab's adapter on every call, so it sees each refresh.
        val shown = { tab.mVideoPageAdapter.data.map { (it as VideoPageEntity).topVideoBean.id } }
        // user 2's videos, newest first; each follow or unfollow shows on the next refresh (a tap on the tab)
        api.waitFor { shown() == listOf(6, 2) }
        // signed in: the signed-out 《服务协议》 is hidden with its panel
        assertFalse(tab.requireView().findViewById<View>(R.id.protocol_text).isShown)
        followed(3, true)
        // After this refresh, user 3's video 3 joins between 6 and 2.
        tab.refreshFromTabReClick()
        api.waitFor { shown() == listOf(6, 3, 2) }
        followed(2, false)
        tab.refreshFromTabReClick()
        // Unfollowing user 2 drops both 6 and 2, leaving only user 3's video.
        api.waitFor { shown() == listOf(3) }
        controller.pause().stop().destroy()
    }

    @Test
    fun leavingWhileTheFollowTabsPlayIsQueuedDoesNotCrash() {
        ShadowChoreographer.setPaused(true)
        api.answerWeChatSignIn("code-follow-leave")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val main = controller.get()
        follow(main, 2, false)
        api.waitFor { Store.table("follows").any { it.get("to").asInt == 2 } }
        main.toFragment(1, 1)
        api.waitFor { main.supportFragmentManager.fragments.any { it is FollowFragment && it.view != null } }
        val tab = main.supportFragmentManager.fragments.filterIsInstance<FollowFragment>().single()
        // The tab has its data before the play is asked for.
        api.waitFor { tab.mVideoPageAdapter.data.isNotEmpty() }
        // A play is queued and then the activity is torn down at once; idling the main looper runs
        // whatever was queued after destroy, and the test passes if none of it throws.
        tab.startPlay(21L, "autoStart")
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * withWeChat keeps the recording WeChat in place for the whole body and restores the original
     * even if the test fails.
     */
    @Test
    fun aShareToAFriendShowsTheNewCountOnThePlayer() = withWeChat { sent ->
        ShadowChoreographer.setPaused(true)
        PrefUtils.putBoolean(App.get(), "APP_AGREE_USER_PROTOCOL", true)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        var player: CommonPlayer? = null
        api.waitFor {
            player = home.get().findViewById<RecyclerView>(R.id.swipe_target)?.findViewById(R.id.video_player)
            player?.videoBean != null
        }
        val video = player!!.videoBean
        // The expected count is one more than the player's video held before the share.
        val count = video.shareCountFriend + 1
        player!!.findViewById<View>(R.id.wechat_count_layout).performClick()
        // Waits until the share request reaches the fake WeChat.
        api.waitFor { sent.isNotEmpty() }
        // WeChat comes back to its callback page with the share done
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get().onResp(SendMessageToWX.Resp())
        // Both the server's count and the player's label must show the new count, formatted the
        // way the app formats it.
        api.waitFor {
            Store.videos[video.id]!!.get("shareCountFriend").asInt == count &&
                player!!.findViewById<TextView>(R.id.wechat_count_text).text == Utils.formatCount(count, "分享")
        }
        home.pause().stop().destroy()
    }

    @Test
    fun aSidewaysSwipeOnTheFeedVideoShowsTheSeekDialogAndSeeksWhenLetGo() {
        ShadowChoreographer.setPaused(true)
        // Every clip reads as 10 s long, which the expected times below rest on.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        PrefUtils.putBoolean(App.get(), "APP_AGREE_USER_PROTOCOL", true)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        var player: CommonPlayer? = null
        api.waitFor {
            player = home.get().findViewById<RecyclerView>(R.id.swipe_target)?.findViewById(R.id.video_player)
            player?.currentState == GSYVideoView.CURRENT_STATE_PLAYING
        }
        val surface = player!!.findViewById<View>(R.id.surface_container)
        val w = player!!.width.toFloat()
        // Events go to the surface container at the player's vertical middle, all with time 0.
        fun touch(action: Int, x: Float) = surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, player!!.height / 2f, 0))
        // half the player's width to the right: 10 s * 0.5 / the seek ratio 1.5, about 3.3 s on
        touch(MotionEvent.ACTION_DOWN, w * 0.2f)
        // The move runs from 0.2 to 0.7 of the width, the half-width move the seek is reckoned
        // from.
        touch(MotionEvent.ACTION_MOVE, w * 0.7f)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // 10,000 ms shows as 00:10, and the 3.3 s position shows as 00:03.
        assertEquals(" / 00:10", dialog.findViewById<TextView>(R.id.tv_duration).text.toString())
        assertEquals("00:03", dialog.findViewById<TextView>(R.id.tv_current).text.toString())
        // Letting go closes the dialog and seeks, after which playback reaches at least 3,000 ms.
        touch(MotionEvent.ACTION_UP, w * 0.7f)
        assertFalse(dialog.isShowing)
        api.waitFor { player!!.currentPositionWhenPlaying >= 3_000 }
        home.pause().stop().destroy()
    }

    @Test
    fun theFollowCardShowsTheAuthorsAnswerAndItsFollowFollows() {
        ShadowChoreographer.setPaused(true)
        api.answerWeChatSignIn("code-follow-card")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        var player: CommonPlayer? = null
        api.waitFor {
            player = home.get().findViewById<RecyclerView>(R.id.swipe_target)?.findViewById(R.id.video_player)
            player?.videoBean != null
        }
        // The author of the video that plays first.
        val author = player!!.videoBean.user!!
        // its play is counted before the card is asked for
        api.waitFor { synchronized(Store) { Store.reports.any { it["path"]!!.endsWith("video/played") } } }
        // the completion's 关注 opens the card; the answer fills it
        player!!.findViewById<View>(R.id.complete_follow_container).performClick()
        // The card is searched for in the whole window, since it is a view inside it.
        val card = home.get().window.decorView
        api.waitFor { card.findViewById<View>(R.id.follow_card_do_follow)?.isShown == true }
        assertEquals(author.nickName, card.findViewById<TextView>(R.id.follow_card_nick_text).text.toString())
        assertEquals("关注TA", card.findViewById<TextView>(R.id.follow_card_do_follow_text).text.toString())
        val covers = (card.findViewById<RecyclerView>(R.id.follow_card_cover_list).adapter as FollowCardWindow.VideoCoverAdapter).data
        // There should be as many covers as Store holds videos by the author.
        assertEquals(synchronized(Store) { Store.videos.values.count { it.get("uid").asInt == author.uid } }, covers.size)
        val plays = synchronized(Store) { Store.videos.values.filter { it.get("uid").asInt == author.uid }.sumOf { it.get("playCountTotal").asInt } }
        // The play total across those videos, followed by a space, must appear in the count text.
        assertTrue(card.findViewById<TextView>(R.id.follow_card_num_text).text.contains("播放量 $plays "))
        // more users than the row holds: 不感兴趣 on the row's first brings one of them, not one already shown
        val extra = 50..53
        // Users 50 to 53 are copies of user 1 under new uids.
        synchronized(Store) { extra.forEach { uid -> Store.users[uid] = Store.user(1)!!.deepCopy().apply { addProperty("uid", uid) } } }
        // the follow shows the row of others, which the card asks for once it is filled
        var window: View = card.findViewById(R.id.follow_card_do_follow)
        // Climbs from the follow button up to the FollowCardWindow that holds it.
        while (window !is FollowCardWindow) window = window.parent as View
        // recommendUsers is private, so reflection lets the test wait for the card's list of
        // others before it follows.
        val offered = FollowCardWindow::class.java.getDeclaredField("recommendUsers").apply { isAccessible = true }
        api.waitFor { (offered.get(window) as List<*>).isNotEmpty() }
        card.findViewById<View>(R.id.follow_card_do_follow).performClick()
        api.waitFor { Store.table("follows").any { it.get("to").asInt == author.uid } }
        val row = card.findViewById<RecyclerView>(R.id.recommend_user_list)
        val shown = { (row.adapter as RecommendUserView.RecommendUserAdapter).data.map { it.uid } }
        // The row shows three users at a time.
        api.waitFor { row.isShown && row.childCount == 3 }
        val before = shown()
        row.getChildAt(0).findViewById<View>(R.id.recommend_user_remove).performClick()
        api.waitFor { shown().size == 3 }
        // The two users left shift up, and the third is one of users 50 to 53.
        assertEquals(before.drop(1), shown().take(2))
        assertTrue(shown()[2] in extra)
        // 关注 on a row card takes it out; the refill, which names the followed user, brings none already in the row
        val followed = shown()[0]
        row.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.recommend_user_follow).performClick()
        // The followed user leaves the row and a refill brings it back to three, with no uid
        // appearing twice.
        api.waitFor { followed !in shown() && shown().size == 3 }
        assertEquals(shown().distinct(), shown())
        // the author's video handed after the follow (the feed's next page) offers no 关注
        synchronized(Store) { Store.videos[950] = Store.videos[player!!.videoBean.id]!!.deepCopy().apply { addProperty("id", 950) } }
        val feed = home.get().findViewById<RecyclerView>(R.id.swipe_target)
        val at = { (feed.adapter as VideoPageAdapter).data.indexOfFirst { (it as? VideoPageEntity)?.topVideoBean?.id == 950 } }
        // Scrolls to position 1 first; the wait below lasts until 950 is in the adapter's data.
        feed.smoothScrollToPosition(1)
        api.waitFor { at() >= 0 }
        feed.smoothScrollToPosition(at())
        api.waitFor { feed.findViewHolderForAdapterPosition(at())?.itemView?.isShown == true }
        assertEquals(View.GONE, feed.findViewHolderForAdapterPosition(at())!!.itemView.findViewById<View>(R.id.follow_animation_button_layout).visibility)
        home.pause().stop().destroy()
    }

    /** Plays WeChat for [body]: sWxApi says it is installed and keeps the requests sent to it. */
    private fun withWeChat(body: (MutableList<BaseReq>) -> Unit) {
        // The lazy behind sWxApi is fetched by reflection and its _value field is set, so every
        // later read of sWxApi returns the proxy.
        val lazy = Class.forName("com.cytelix.piaoquanvideoplus.common.WxapiKt").getDeclaredField("sWxApi\$delegate")
            .apply { isAccessible = true }.get(null)
        val value = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        // The app's own value, put back in the finally block even when body throws.
        val own = value.get(lazy)
        val sent = mutableListOf<BaseReq>()
        value.set(lazy, java.lang.reflect.Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, a ->
            if (m.name == "sendReq") sent += a[0] as BaseReq
            when (m.returnType) { java.lang.Boolean.TYPE -> true; Integer.TYPE -> 0; else -> null }
        })
        try { body(sent) } finally { value.set(lazy, own) }
    }
}
