package com.cytelix.piaoquanvideoplus.activity

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.search.HotSearchWord
import com.cytelix.piaoquanvideoplus.activity.search.SearchActivity
import com.cytelix.piaoquanvideoplus.activity.search.SearchUserBean
import com.cytelix.piaoquanvideoplus.activity.search.UserResultMoreItem
import com.cytelix.piaoquanvideoplus.adapter.SearchAdapter
import com.cytelix.piaoquanvideoplus.adapter.SearchResultAdapter
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.database.dao.SearchRecordDao
import com.cytelix.stub.apiserver.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Search: hot words from the server, an empty word refused, a word's matching videos and the word kept in the history, a user's card. */
@RunWith(RobolectricTestRunner::class)
class ShellSearchTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aSearchShowsTheMatchingVideosAndKeepsTheWord() {
        // setup() and visible() run the full lifecycle, so the hot-word request is already under
        // way; waitFor polls until its answer is bound.
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().visible().get()
        val hot = search.findViewById<RecyclerView>(R.id.search_recycler_view).adapter as SearchAdapter
        api.waitFor { hot.data.any { it is HotSearchWord } }

        val edit = search.findViewById<EditText>(R.id.edit_search)
        // Two spaces count as empty and are answered with a toast.
        edit.setText("  ")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())

        edit.setText("猫咪")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.search_result_recycler_view).adapter as SearchResultAdapter
        api.waitFor { results.data.any { it is VideoBean } }
        val videos = results.data.filterIsInstance<VideoBean>()
        // Every returned video must carry the keyword in its title, and the keyword must also be
        // in the saved history.
        assertTrue(videos.all { it.title!!.contains("猫咪") })
        assertTrue(SearchRecordDao.getSearchRecords().any { it.keyword == "猫咪" })

        // a user's card counts the user's videos and their plays (阿花's two videos: 20 + 60)
        edit.setText("阿花")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.findViewById<RecyclerView>(R.id.search_result_recycler_view)
        var card: TextView? = null
        api.waitFor {
            // indexOfFirst gives -1 until the user row arrives, and a holder exists only once that
            // row is laid out, so the loop keeps polling until both hold.
            val at = (list.adapter as SearchResultAdapter).data.indexOfFirst { it is SearchUserBean }
            card = list.findViewHolderForAdapterPosition(at)?.itemView?.findViewById(R.id.search_user_count_text); card != null
        }
        assertEquals("视频2 · 播放80", card!!.text.toString())
    }

    /** A page of more users that fails (nothing answers at the API's address) leaves the item for another tap. */
    @Test
    fun aFailedMoreUsersPageCanBeTappedAgain() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().visible().get()
        val results = search.findViewById<RecyclerView>(R.id.search_result_recycler_view).adapter as SearchResultAdapter
        val more = UserResultMoreItem(5, pageNum = 2)
        results.setNewInstance(mutableListOf(more))
        // Nothing listens on port 1 of the loopback address, so the page request fails.
        System.setProperty(ApiServer.SETTING, "http://127.0.0.1:1")
        results.getOnItemClickListener()!!.onItemClick(results, search.window.decorView, 0)
        // The test passes once the failure has cleared the loading flag, which is what lets the
        // item be tapped again.
        api.waitFor { !more.loading }
    }
}
