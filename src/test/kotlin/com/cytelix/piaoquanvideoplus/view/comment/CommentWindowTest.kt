/*
 * Drives the comment popup on a real activity against ApiServerRule's Store. It covers posting,
 * replying, deleting, the count label, blank input and comment praise, plus the video favorite and
 * follow helpers. setUp signs a user in through currentUser, shows a CommentWindow for the first
 * stored video through XPopup and waits for its first page; tearDown clears the user. Server
 * answers arrive off the main thread, so tests poll with api.waitFor and drain the main looper
 * with idle() before reading views. row lays the list out at a fixed size so view holders exist.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.favoriteVideo
import com.cytelix.piaoquanvideoplus.common.follow
import com.cytelix.piaoquanvideoplus.common.unFavoriteVideo
import com.cytelix.piaoquanvideoplus.database.model.UserModel
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.stub.apiserver.Store
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CommentWindowTest {
    @get:Rule
    val api = ApiServerRule()

    private lateinit var activity: Activity
    private lateinit var video: VideoBean
    private lateinit var window: CommentWindow

    @Before
    fun setUp() {
        // uid 1 is the signed-in id that followChangesServerList excludes when it picks a target.
        currentUser = UserModel().apply { uid = 1; accessToken = "token-1"; nickName = "小明" }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Store is read under its own lock, as everywhere in this class.
        val id = synchronized(Store) { Store.videos.keys.first() }
        // The stored video's JSON from Store.videoFor is parsed with Gson into the VideoBean the
        // window shows, so its id and commentCount match the server.
        video = Gson().fromJson(Store.videoFor(id, "u1").toString(), VideoBean::class.java)
        window = CommentWindow(activity, video)
        // idle() runs the work that show() posted, so the window is attached before the wait for
        // the first page.
        XPopup.Builder(activity).asCustom(window).show()
        idle()
        // the window's first page (no comments yet) is in before a test posts (the empty text shows from the start):
        // a late answer, or a load-more of that same page, would put a posted comment in the list twice
        api.waitFor { window.pageNum > 1 }
    }

    @After
    fun tearDown() {
        currentUser = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The list's adapter is cast to CommentAdapter for access to its data.
     */
    private fun adapter() = window.findViewById<RecyclerView>(R.id.comment_recycler_view).adapter as CommentAdapter

    private fun serverComments() = synchronized(Store) { Store.table("comments").toList() }

    /**
     * Sets the reply target and text the window sends, then clicks send as a tap would; the post
     * finishes asynchronously.
     */
    private fun send(params: ReplayParams) {
        window.replayParams = params
        window.findViewById<TextView>(R.id.bottom_send_comment).performClick()
    }

    private fun row(position: Int): View {
        val rv = window.findViewById<RecyclerView>(R.id.comment_recycler_view)
        // Measuring and laying out at 1080x1920 binds holders for the rows that fit, so
        // findViewHolderForAdapterPosition can find them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun postedCommentShowsFirstAndOnServer_replyNests_deleteRemoves() {
        send(ReplayParams(video.id, REPLY_TYPE_VIDEO, "第一条"))
        // Each post waits for its row before the next one is sent, so the two arrive in a known
        // order.
        api.waitFor { adapter().data.isNotEmpty() }
        send(ReplayParams(video.id, REPLY_TYPE_VIDEO, "第二条"))
        api.waitFor { adapter().data.size == 2 }
        // The newest post sits at position 0 in the adapter and first in the server table.
        assertEquals("第二条", adapter().data[0].content)
        assertEquals(listOf("第二条", "第一条"), serverComments().map { it.get("content").asString })

        val top = adapter().data[0]
        // A reply to the top comment carries its id as topCommentId; the server stores it under
        // top, and the item's secondVOs gains the reply.
        send(ReplayParams(video.id, REPLY_TYPE_FIRST_COMMENT, "回复一下", topCommentId = top.id))
        api.waitFor { top.secondVOs.isNotEmpty() }
        assertEquals(top.id, serverComments().first { it.get("content").asString == "回复一下" }.get("top").asString)
        val replies = row(0).findViewById<LinearLayout>(R.id.second_comment_list)
        // The first nested line in row 0 shows the reply's text.
        assertTrue((replies.getChildAt(0) as TextView).text.contains("回复一下"))

        // long press on one's own comment, then delete in the popup
        row(0).findViewById<View>(R.id.comment_container).performLongClick()
        idle()
        // The delete button is in a separate popup, found in the window's root view or else in the
        // activity's decor view.
        val popup = window.rootView.findViewById<View>(R.id.comment_popup_delete)
            ?: activity.window.decorView.findViewById(R.id.comment_popup_delete)
        popup.performClick()
        api.waitFor { serverComments().none { it.get("content").asString == "第二条" } }
        assertEquals(listOf("第一条"), adapter().data.map { it.content })
        // Deleting the top comment also removes its reply from the server.
        assertTrue(serverComments().none { it.get("content").asString == "回复一下" })
    }

    @Test
    fun twoPostsRaiseTheCountByTwo() {
        val before = video.commentCount
        send(ReplayParams(video.id, REPLY_TYPE_VIDEO, "第一条"))
        api.waitFor { adapter().data.isNotEmpty() }
        send(ReplayParams(video.id, REPLY_TYPE_VIDEO, "第二条"))
        api.waitFor { adapter().data.size == 2 }
        // idle() lets the count label update posted after the second answer take effect.
        idle()
        // The label reads the old count plus two before its suffix, e.g. 5 becomes 7.
        assertEquals("${before + 2}条评论", window.findViewById<TextView>(R.id.comment_count_text).text.toString())
    }

    @Test
    fun emptyCommentIsNotSent() {
        // Whitespace-only content counts as empty.
        send(ReplayParams(video.id, REPLY_TYPE_VIDEO, "   "))
        idle()
        // Idle, a pause and idle again give a wrongly sent request time to reach the server before
        // the checks.
        Thread.sleep(200)
        idle()
        // Instead of posting, the window shows its prompt toast.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        assertTrue(serverComments().isEmpty())
        assertTrue(adapter().data.isEmpty())
    }

    @Test
    fun commentPraiseCountFollowsToggle() {
        send(ReplayParams(video.id, REPLY_TYPE_VIDEO, "顶我"))
        api.waitFor { adapter().data.isNotEmpty() }
        // The praise icon toggles: the first click raises the server count to 1 and the second
        // lowers it to 0, with the adapter item following each time.
        row(0).findViewById<View>(R.id.comment_praise_icon).performClick()
        api.waitFor { serverComments()[0].get("praiseNumber").asInt == 1 }
        assertEquals(1, adapter().data[0].praiseNumber)
        row(0).findViewById<View>(R.id.comment_praise_icon).performClick()
        api.waitFor { serverComments()[0].get("praiseNumber").asInt == 0 }
        assertEquals(0, adapter().data[0].praiseNumber)
    }

    @Test
    fun videoLikeCountFollowsToggle() {
        // favoriteds is the server's count; favoriteVideo should raise it by one and set
        // video.favorited.
        val before = Store.videos[video.id]!!.get("favoriteds").asInt
        favoriteVideo(activity, video)
        api.waitFor { Store.videos[video.id]!!.get("favoriteds").asInt == before + 1 }
        assertTrue(video.favorited)
        unFavoriteVideo(activity, video)
        api.waitFor { Store.videos[video.id]!!.get("favoriteds").asInt == before }
        assertTrue(!video.favorited)
    }

    @Test
    fun followChangesServerList() {
        // Any stored user other than the signed-in uid 1.
        val target = synchronized(Store) { Store.users.keys.first { it != 1 } }
        // With false the target appears in the follows table; with true it is gone again.
        follow(activity, target, false)
        // The safe call on get("to") lets rows without a to field simply not match.
        api.waitFor { Store.table("follows").any { it.get("to")?.asInt == target } }
        follow(activity, target, true)
        api.waitFor { Store.table("follows").none { it.get("to")?.asInt == target } }
    }
}
