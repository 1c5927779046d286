/*
 * Robolectric test of another user's page, UserMainPageActivity opened for seed user 2 on the stub
 * server. It checks the header nickname and the two-video list. It then checks that the follow
 * button toggles one row in the server's follows table, and that FansAndFollowActivity lists the
 * follow while it stands.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.stub.apiserver.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserMainPageTest {
    @get:Rule
    val api = ApiServerRule()

    /**
     * Takes every follows row whose from is the signed-in uid and maps it to its to. It needs a
     * signed-in user.
     */
    private fun serverFollows(): List<Int> =
        Store.table("follows").filter { it.get("from").asInt == currentUser!!.uid }.map { it.get("to").asInt }

    @Test
    fun aUserPageListsTheirVideosAndFollowingChangesTheServersFollowList() {
        api.answerWeChatSignIn("code-follow")
        // targetUid picks seed user 2, whose nickname is 阿花 and who has two videos.
        val pageScreen = Robolectric.buildActivity(
            UserMainPageActivity::class.java, Intent().putExtra("targetUid", 2)
        ).setup()
        val page = pageScreen.get()
        api.waitFor { page.getUserMainHeadBean() != null }
        assertEquals("阿花", page.findViewById<TextView>(R.id.user_main_header_nick).text.toString())
        // The list is in the pager's page, made once the user's collections have come; its rows are their
        // two videos (a load-more footer may follow them).
        api.waitFor {
            (page.findViewById<RecyclerView?>(R.id.recycler_view)?.adapter as? BaseQuickAdapter<*, *>)?.data?.size == 2
        }

        // The same container both follows and unfollows. Each tap flips isFollowed only after the
        // server answers, hence the waits.
        page.findViewById<View>(R.id.custom_follow_container).performClick()
        api.waitFor { page.getUserMainHeadBean()!!.isFollowed }
        assertEquals(listOf(2), serverFollows())

        // The follows list shows them.
        val follows = Robolectric.buildActivity(FansAndFollowActivity::class.java).setup()
        val list = follows.get().findViewById<RecyclerView>(R.id.fans_follow_list)
        // The follows page is opened while user 2 is followed, so its list holds exactly that one
        // row.
        api.waitFor { list.adapter!!.itemCount == 1 }

        page.findViewById<View>(R.id.custom_follow_container).performClick()
        api.waitFor { !page.getUserMainHeadBean()!!.isFollowed }
        assertTrue(serverFollows().isEmpty())
        // left open, the pages (on the JVM's one EventBus) would answer the follows of later tests and take their recommendations
        follows.pause().stop().destroy()
        pageScreen.pause().stop().destroy()
    }
}
