/*
 * Checks the topic screens against the API server: TopicChooseActivity's search over topics seeded
 * into the Store, and that joining a topic on one TopicDetailActivity leaves another open topic
 * page unchanged. serverHoldsTopic writes each topic row inside the Store lock, with no
 * participants and with auditStatus, distributionState and isParticipatory all set to 1.
 */
package com.cytelix.piaoquanvideoplus.community

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.community.activity.TopicChooseActivity
import com.cytelix.piaoquanvideoplus.community.activity.TopicDetailActivity
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.stub.apiserver.Store
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TopicChooseTest {
    @get:Rule
    val api = ApiServerRule()

    private fun serverHoldsTopic(id: Int, name: String) = synchronized(Store) {
        Store.table("topics").add(JsonObject().apply {
            addProperty("id", id); addProperty("name", name); addProperty("participantNum", 0)
            addProperty("auditStatus", 1); addProperty("distributionState", 1); addProperty("isParticipatory", 1)
        })
    }

    @Test
    fun aTopicSearchListsTheMatchingTopicsAndAnEmptyWordIsRefused() {
        // Two of the three names contain 烘焙, the word searched below; 902 does not.
        serverHoldsTopic(901, "周末烘焙")
        serverHoldsTopic(902, "城市夜景")
        serverHoldsTopic(903, "烘焙新手")
        val activity = Robolectric.buildActivity(TopicChooseActivity::class.java).setup().get()
        val results = activity.findViewById<RecyclerView>(R.id.topic_search_result_recycler_view)
        @Suppress("UNCHECKED_CAST")
        val adapter = results.adapter as BaseQuickAdapter<TopicInfo, *>

        // The search result lands in the adapter asynchronously, hence the wait.
        activity.search("烘焙")
        api.waitFor { adapter.data.isNotEmpty() }
        assertEquals(setOf(901, 903), adapter.data.map { it.id }.toSet())

        // An empty word is refused with a toast, and the adapter keeps the earlier results (901
        // and 903).
        activity.search("")
        // Lets the toast posted on the main looper be shown before it is read.
        ShadowLooper.idleMainLooper()
        assertEquals("搜索内容不能为空哦~", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf(901, 903), adapter.data.map { it.id }.toSet())
    }

    @Test
    fun joiningATopicLeavesAnotherTopicsPageAsItWas() {
        serverHoldsTopic(901, "周末烘焙")
        serverHoldsTopic(902, "城市夜景")
        api.answerWeChatSignIn("code-topic-join")
        // Each page gets a TopicInfo that carries only its id and distributionState 1; both pages
        // stay open at the same time.
        fun open(id: Int) = Robolectric.buildActivity(TopicDetailActivity::class.java, Intent(App.get(), TopicDetailActivity::class.java)
            .putExtra("topicInfo", TopicInfo(id = id, distributionState = 1))).setup().get()
        val first = open(901)
        val second = open(902)
        val join = second.findViewById<View>(R.id.community_user_main_follow_button)
        // Both join buttons must be visible, which means both pages have loaded, before the click.
        api.waitFor { join.visibility == View.VISIBLE && first.findViewById<View>(R.id.community_user_main_follow_button).visibility == View.VISIBLE }
        join.performClick()
        // The second page's topic is marked subscribed once the join reply arrives.
        api.waitFor { second.getPageTopicInfo()!!.isSubscribed == 1 }
        // The first page keeps isSubscribed 0 and participantNum 0, the count its topic was seeded
        // with.
        assertEquals(listOf(0, 0), first.getPageTopicInfo()!!.let { listOf(it.isSubscribed, it.participantNum) })
    }
}
