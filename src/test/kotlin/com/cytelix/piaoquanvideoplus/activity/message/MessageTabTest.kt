package com.cytelix.piaoquanvideoplus.activity.message

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.fragment.main.MessageFragment
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.adapter.tabbar.MessageHeaderAdapter
import com.cytelix.piaoquanvideoplus.service.MessageJobService
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.view.PQStatusView
import com.cytelix.stub.apiserver.Store
import com.google.gson.JsonObject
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
import org.robolectric.shadows.ShadowView

/**
 * The message tab and its screens against the API stand-in: unread counts, read all, the share-space details
 * page, deleting a message and the empty state.
 */
@RunWith(RobolectricTestRunner::class)
class MessageTabTest {
    @get:Rule
    val api = ApiServerRule()

    /**
     * The signed-in user's id, set in signIn, so that seeded rows can name this user as their
     * target.
     */
    private var uid = 0

    @Before
    fun signIn() {
        // the feed's scroll guide repeats for ever: Robolectric's stepping of view animations would never let the looper idle
        ShadowView.setUseRealViewAnimations(true)
        api.answerWeChatSignIn("code-messages")
        uid = currentUser!!.uid
    }

    @After
    fun steppedViewAnimations() {
        // Restores the stepped animations that signIn turned off, so the setting does not carry
        // into other test classes.
        ShadowView.setUseRealViewAnimations(false)
    }

    /**
     * Builds an unread message from user 2 about video 1; msgType picks the tab it is counted in,
     * as the first test shows with types 2 and 1 landing in header entries 1 and 0.
     */
    private fun message(id: Int, msgType: Int, subType: Int) = JsonObject().apply {
        addProperty("id", id); addProperty("msgType", msgType); addProperty("msgSubType", subType)
        addProperty("targetUid", uid); addProperty("bizActionUid", 2); addProperty("relVideoId", 1)
        addProperty("readStatus", 0); addProperty("bizExtData", ""); addProperty("createTimeDesc", "1分钟前")
        addProperty("createTimestamp", "0")
        add("bizActionUserData", JsonObject().apply { addProperty("uid", 2); addProperty("nickName", "阿花") })
    }

    private fun shareSpace(shareId: String) = JsonObject().apply {
        addProperty("shareId", shareId); addProperty("targetUid", uid); addProperty("readStatus", 0)
        addProperty("userCount", 2); addProperty("createTimeDesc", "刚刚")
        // The related video is a deep copy, so adding rotate and size leaves the Store's own video
        // row unchanged.
        add("relVideoData", Store.videoFor(1, "u$uid")!!.deepCopy().apply { addProperty("rotate", "0"); addProperty("size", 0) })
        add("bizActionUserDatas", com.google.gson.JsonArray().apply {
            add(JsonObject().apply { addProperty("uid", 2); addProperty("nickName", "阿花") })
            add(JsonObject().apply { addProperty("uid", 3); addProperty("nickName", "老王") })
        })
    }

    private fun subMessage(shareId: String, subType: Int) = JsonObject().apply {
        // Store.nextId gives each sub-message its own id, so rows built with the same arguments
        // stay distinct.
        addProperty("id", Store.nextId()); addProperty("shareId", shareId); addProperty("msgSubType", subType)
        addProperty("targetUid", uid); addProperty("readStatus", 0); addProperty("createTimeDesc", "刚刚")
        add("bizActionUserData", JsonObject().apply { addProperty("uid", 2); addProperty("nickName", "阿花") })
    }

    private fun messageFragment(main: MainActivity): MessageFragment {
        main.toFragment(2, 2)
        // Idling the main looper lets the tab switch's fragment transaction commit before the
        // lookup; single() fails unless exactly one MessageFragment is present.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().single()
    }

    private fun openTab(type: Constants.InMessageTabType): MessageTabHeaderActivity = Robolectric.buildActivity(
        MessageTabHeaderActivity::class.java,
        Intent().putExtra(Constants.OPEN_MESSAGE_TAB_TYPE, type.tabtype).putExtra(Constants.OPEN_MESSAGE_CLICK_ID, "")
    ).setup().get()

    @Test
    fun unreadCountsFromTheServerShowOnTheTabAndReadAllZeroesThemOnTheServer() {
        // Two unread type-2 messages, one type-1 message and one unread share-space entry.
        Store.table("messages").addAll(listOf(message(1, 2, 201), message(2, 2, 202), message(3, 1, 101)))
        Store.table("shareSpaceMessages").add(shareSpace("s1"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = messageFragment(main)
        val header = fragment.requireView().findViewById<RecyclerView>(R.id.message_header_list).adapter as MessageHeaderAdapter

        // one run of the polling job that MainActivity schedules
        Robolectric.buildService(MessageJobService::class.java).create().get().doJob()
        // Header entry 1 should count the two type-2 rows, and entry 0 the single type-1 row.
        api.waitFor { header.data[1].count == 2 }
        assertEquals(1, header.data[0].count)

        // leaving the likes screen marks the tab read on the server, and the counts are fetched again
        val likes = openTab(Constants.InMessageTabType.LIKE)
        // its list is in first: a late answer would bind its rows in the next test's set-up
        api.waitFor { likes.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 }
        likes.onBackPressed()
        api.waitFor { header.data[1].count == 0 }
        // Every type-2 row is now read in the Store, which shows the read went to the server and
        // not just to the local count.
        assertTrue(Store.table("messages").filter { it.get("msgType").asInt == 2 }.all { it.get("readStatus").asInt == 1 })

        // "read all" of the share-space news
        fragment.requireView().findViewById<View>(R.id.share_space_read_all).performClick()
        api.waitFor { Store.table("shareSpaceMessages").all { it.get("readStatus").asInt == 1 } }
    }

    @Test
    fun aShareSpaceMessageOpensItsDetailsPage() {
        Store.table("shareSpaceMessages").add(shareSpace("s1"))
        // Two sub-messages of subtype 604 and one of subtype 602 under share s1.
        Store.table("shareSpaceSubMessages").addAll(listOf(subMessage("s1", 604), subMessage("s1", 604), subMessage("s1", 602)))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = messageFragment(main).requireView().findViewById<RecyclerView>(R.id.share_space_list)
        api.waitFor { list.adapter!!.itemCount == 1 }
        // A measure and layout pass binds the rows; without it findViewHolderForAdapterPosition
        // finds no holder.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // news from two users: the second one's avatar stands beside the first's name
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.message_avatar_first).visibility)
        row.performClick()

        // The tap starts the details screen through an intent; the test checks its target class,
        // then builds the activity from that same intent.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ShardNewsDetailsActivity::class.java.name, started.component!!.className)
        val details = Robolectric.buildActivity(ShardNewsDetailsActivity::class.java, started).setup().get()
        val title = Store.videoFor(1, "u$uid")!!.get("title").asString
        // The details header should show the title of the Store video that the share row copied.
        api.waitFor { details.findViewById<TextView>(R.id.shard_news_des).text.toString() == title }
        val tabs = details.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        // Tab labels carry counts; the first should read 2 and the third 1 once the counts arrive.
        api.waitFor { tabs.getTabAt(0)!!.text == "观看 2" }
        assertEquals("喜欢 1", tabs.getTabAt(2)!!.text)
        // the open tab lists its sub-messages (the adapter counts its load-more footer too), and they are read on the server
        api.waitFor {
            (details.supportFragmentManager.fragments.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
                ?.adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)?.data?.size == 2
        }
        // Opening the first tab marks its sub-messages read on the server; the test checks this on
        // the 604 rows.
        api.waitFor { Store.table("shareSpaceSubMessages").filter { it.get("msgSubType").asInt == 604 }.all { it.get("readStatus").asInt == 1 } }
    }

    @Test
    fun deleteRemovesTheMessageFromTheNextList() {
        Store.table("messages").addAll(listOf(message(11, 2, 201), message(12, 2, 201)))
        val likes = openTab(Constants.InMessageTabType.LIKE)
        val list = likes.findViewById<RecyclerView>(R.id.recyclerView)
        // Both unread likes must be listed before the long press.
        api.waitFor { list.adapter!!.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // A long press on the row's message area opens the popup that holds the delete entry.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.message_single).performLongClick()
        // the popup's only entry: a tap on its text goes to the row that holds it
        val entry = likes.window.decorView.findViewsWithText(likes.getString(R.string.del_message))
        (entry.single().parent as View).performClick()
        // Deletion is proven on the Store side: row 11 is gone while row 12 stays.
        api.waitFor { Store.table("messages").none { it.get("id").asInt == 11 } }

        // A fresh tab fetches the list again, so only message 12 should come back.
        val again = openTab(Constants.InMessageTabType.LIKE)
        val next = again.findViewById<RecyclerView>(R.id.recyclerView)
        api.waitFor { next.adapter!!.itemCount == 1 }
        assertEquals(12, ((next.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data[0] as com.cytelix.piaoquanvideoplus.bean.message.NormalMessage).id)
    }

    @Test
    fun aStimulateNoticeWithoutExtraDataIsListed() {
        // A type-5 notice with the stimulate-complete subtype; the builder's empty bizExtData is
        // the missing extra data.
        Store.table("messages").add(message(21, 5, Constants.NotifyType.STIMULATE_COMPLETE.type))
        val notices = openTab(Constants.InMessageTabType.NOTIFY)
        val list = notices.findViewById<RecyclerView>(R.id.recyclerView)
        api.waitFor { list.adapter!!.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // The row's title is the notice type's own title.
        assertEquals(Constants.NotifyType.STIMULATE_COMPLETE.title,
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun anEmptyListShowsTheEmptyView() {
        // No messages are seeded, so the like list comes back empty.
        val likes = openTab(Constants.InMessageTabType.LIKE)
        val status = likes.findViewById<PQStatusView>(R.id.statusview)
        api.waitFor { status.getEmptyView()?.visibility == View.VISIBLE }
        assertEquals(View.GONE, likes.findViewById<RecyclerView>(R.id.recyclerView).visibility)
        // The empty view's title comes from a layout in another module's resources.
        assertEquals("还没有被喜欢", status.getEmptyView()!!.findViewById<TextView>(com.bytesflow.musicvideoplus.duoshan.R.id.base_title).text.toString())
    }

    @Test
    fun aListedTabHidesItsStatusView() {
        Store.table("messages").add(message(31, 2, 201))
        val likes = openTab(Constants.InMessageTabType.LIKE)
        api.waitFor { likes.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        // One listed message is enough for the status view to be hidden.
        assertEquals(View.GONE, likes.findViewById<PQStatusView>(R.id.statusview).visibility)
    }
}

/** Finds the views under this one that show [text]. */
private fun View.findViewsWithText(text: String): List<View> =
    ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
