/*
 * Runs the search screen: typed text starts a search after a 1500 ms pause, the keyboard's search
 * key searches at once, and hot words or history entries search when tapped. Before any search,
 * search_recycler_view shows the saved history and the hot words. Results appear in
 * search_result_recycler_view. Every search path goes through search(). search() saves the
 * keyword, refreshes the history, resets rxManager and sends a report and a query.
 * handleSearchResult then builds the mixed user and video list. currentSearchKeyword,
 * searchHandler and rxManager are shared by all paths, and clearSearchResult undoes a search by
 * clearing the keyword and showing the home list again.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.SearchAdapter
import com.cytelix.piaoquanvideoplus.adapter.SearchResultAdapter
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.database.dao.SearchRecordDao
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import kotlinx.android.synthetic.main.activity_search.*
import rx.Observable
import rx.functions.Action1
import kotlin.math.min

/**
 * Implements SearchAdapter.SearchListener so that history rows in the home list can call back into
 * onWordSearch and onRecordClear.
 */
class SearchActivity : BaseActivity(), SearchAdapter.SearchListener {


    /**
     * The history item is always inserted at index 0, while the hot-word header and words are
     * appended when their request returns.
     */
    private var searchAdapter: SearchAdapter? = null
    private var searchResultAdapter: SearchResultAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun bottomExitAnimation(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.close_icon).run {
            setOnClickListener {
                onBackPressed()
            }
        }
        findViewById<EditText>(R.id.edit_search).run {
            onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            }
        }
        findViewById<EditText>(R.id.edit_search).run {
            // The keyboard's search action bypasses the debounce below and searches immediately.
            setOnEditorActionListener({ _, actionId, _ ->

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    edit_search.text.toString().trim().let {
                        if (!TextUtils.isEmpty(it)) {
                            hideKeyboard()
                            // ignoreSameWord is false here, so pressing search again re-runs the
                            // query even when the keyword equals the current one.
                            search(it, SEARCH_TYPE_INPUT, false)
                        } else {
                            hideKeyboard()
                            ToastUtil.showToast("搜索内容不能为空")
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // still runs.
                return@setOnEditorActionListener false
            })
        }

        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.trim()?.toString()
                if (keyword.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.btn_clear_keyword).visibility = View.GONE
                    clearSearchResult()
                } else {
                    findViewById<ImageView>(R.id.btn_clear_keyword).visibility = View.VISIBLE
                    // Removing pending callbacks makes this a debounce: typing "a" at 0 ms and
                    // "ab" at 1000 ms produces one search for "ab" at 2500 ms.
                    searchHandler.removeCallbacksAndMessages(null)
                    searchHandler.postDelayed({
                        // s is the live Editable, so the text read here is what the field holds
                        // when the delay ends, untrimmed, so trailing spaces make it a different
                        // keyword.
                        if (!TextUtils.isEmpty(s)) {
                            hideKeyboard()
                            search(s.toString(), SEARCH_TYPE_INPUT)
                        }
                    }, 1500)
                }
            }

            override fun beforeTextChanged(s: CharSequence?,
                                           start: Int,
                                           count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?,
                                       start: Int,
                                       before: Int,
                                       count: Int) {
            }


        })


        findViewById<ImageView>(R.id.btn_clear_keyword).run {
            setOnClickListener {
                // Clearing results first, then emptying the text, which fires afterTextChanged
                // again with an empty keyword and takes the clear path a second time.
                clearSearchResult()
                edit_search.text = SpannableStringBuilder("")
            }
        }

        searchAdapter = SearchAdapter(arrayListOf(), this).apply {
            setOnItemClickListener { adapter, _, position ->
                val type = adapter.getItemViewType(position)
                // Only type-2 rows (hot words) react to clicks; other row types are ignored here.
                if (type == 2) {
                    (adapter.data[position] as HotSearchWord).run {
                        // Setting the text posts a delayed search through the text watcher, but
                        // search() removes that callback straight away, so only one search runs.
                        edit_search.text = SpannableStringBuilder(actuallySearchWord)
                        edit_search.setSelection(actuallySearchWord.length)
                        search(actuallySearchWord, SEARCH_TYPE_HOT)

                    }
                }
            }
        }


        search_recycler_view.run {

            adapter = searchAdapter

            layoutManager = GridLayoutManager(this@SearchActivity, 2).apply {

                // In the 2-column grid a hot word takes 1 span (half the width) and every other
                // row takes both.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {

                        if (searchAdapter != null) {
                            val isHotWord = (searchAdapter?.getItemViewType(position) == 2)

                            //热词占1列，1/2屏
                            if (isHotWord) {
                                return 1
                            }
                        }
                        //其余占满一行
                        return 2
                    }
                }

            }
            // Any touch on the list hides the keyboard; returning false lets the touch reach the
            // list unchanged.
            addOnItemTouchListener(object:RecyclerView.OnItemTouchListener{
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

                }

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    hideKeyboard()
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

                }

            })
        }

        setSearchHistory()
        getRecommendSearchWords()
        searchResultAdapter = SearchResultAdapter(arrayListOf()).apply {
            setOnItemClickListener(SearchResultItemClickListener(this, this@SearchActivity))
        }


        search_result_recycler_view.run {
            layoutManager = LinearLayoutManager(this@SearchActivity, LinearLayoutManager.VERTICAL, false)
            adapter = searchResultAdapter
            addOnItemTouchListener(object:RecyclerView.OnItemTouchListener{
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

                }

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    hideKeyboard()
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

                }

            })
        }


    }

    /**
     * Loads hot words and numbers them from 1, e.g. three words get ranks 1, 2 and 3. When the
     * list is empty nothing is appended, so no header shows.
     */
    private fun getRecommendSearchWords() {
        rxManager.add(RequestService.getInstance().getSearchHotWords().subscribe(object : BaseResponseSubscriber<List<HotSearchWord>>() {

            override fun responseOnNext(t: List<HotSearchWord>) {
                if (Utils.listNotEmpty(t)) {
                    var listSize = t.size - 1
                    for (i in 0..listSize) {
                        t[i].rank = i + 1
                    }
                    // The header row goes before the words; both are appended after any history
                    // row.
                    searchAdapter?.addData(HotDescItem())
                    searchAdapter?.addData(t)
                }
            }
        }))
    }

    /**
     * Reads the saved records at call time and maps them to keywords. It then updates, removes or
     * inserts the single history row (type 1) so that the row exists only while there is at least
     * one keyword.
     */
    private fun setSearchHistory() {
        Observable.just(SearchRecordDao.getSearchRecords()).map { records -> records.map { it.keyword } }.subscribe(Action1 {

            searchAdapter?.run {

                var position = -1
                for ((index, item) in data.withIndex()) {

                    // Only the first type-1 row is taken; the loop stops there.
                    if (item.itemType == 1) {
                        position = index
                        break
                    }
                }

                if (position != -1) {
                    (data[position] as SearchRecordItem).run {
                        if (it.isNotEmpty()) {
                            records = it
                            notifyItemChanged(position)
                        } else {
                            // An empty record list removes the row instead of leaving an empty
                            // history block.
                            remove(position)
                        }

                    }

                } else {
                    if (it.isNotEmpty()) {
                        addData(0, SearchRecordItem(it))
                    }
                }
            }
        })
    }

    /**
     * Clears currentSearchKeyword so the same word can be searched again, and switches back to the
     * home list only when it was hidden.
     */
    internal fun clearSearchResult() {
        rxManager.reset()
        currentSearchKeyword = ""
        if (search_recycler_view.visibility == View.GONE) {
            search_loading.visibility = View.GONE
            search_result_recycler_view.visibility = View.GONE
            search_network_error_layout.visibility = View.GONE
            search_recycler_view.visibility = View.VISIBLE
        }
    }

    /**
     * Rejects empty keywords. By default it also skips a keyword equal to the current one, which
     * stops the debounce from repeating a search the keyboard action or a tap already made.
     */
    internal fun search(keyword: String, searchType: Int, ignoreSameWord: Boolean = true) {

        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast("搜索内容不能为空哦~")
            return
        }

        if (ignoreSameWord && keyword == currentSearchKeyword) {
            return
        }
        // Removes any pending debounced search so it cannot fire after this one.
        searchHandler.removeCallbacksAndMessages(null)
        currentSearchKeyword = keyword
        SearchRecordDao.saveSearchRecordModel(keyword)
        search_recycler_view.visibility = View.GONE
        search_network_error_layout.visibility = View.GONE
        // The spinner shows only when no results are visible yet; during a new search the old
        // results stay on screen until the new ones arrive.
        if (search_result_recycler_view.visibility == View.GONE) {
            search_loading.visibility = View.VISIBLE
        }

        // Refreshed after saving so the new keyword appears in the history row.
        setSearchHistory()

        // Reset right before both new subscriptions are added.
        rxManager.reset()
        // The report carries searchType, one of the SEARCH_TYPE constants, telling how the search
        // was started.
        rxManager.add(RequestService.getInstance().searchReport(keyword, searchType).subscribe(object : BaseResponseSubscriber<String>() {
            override fun responseOnNext(t: String?) {
                // 仅上报搜索行为，无需处理结果
            }
        }))
        rxManager.add(RequestService.getInstance().searchKeyword(keyword).subscribe(object : BaseResponseSubscriber<SearchAllResultBean>() {
            override fun responseOnNext(t: SearchAllResultBean) {
                handleSearchResult(t, keyword)
            }

            // On failure the result list keeps its visibility; only the spinner and the error
            // layout change.
            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                search_loading.visibility = View.GONE
                search_network_error_layout.visibility = View.VISIBLE
            }
        }))

    }

    /**
     * Reset to 2 each time a new result set is shown.
     */
    var searchResultPageNum = 2
    fun handleSearchResult(searchResultBean: SearchAllResultBean, keyword: String) {

        search_loading.visibility = View.GONE
        search_network_error_layout.visibility = View.GONE
        search_result_recycler_view.visibility = View.VISIBLE
        searchResultAdapter?.run {
            searchResultPageNum = 2
            // A section counts only when both its count is positive and its list is non-empty.
            val firstLoadVideo: Boolean =
                (searchResultBean.videos.count > 0 && !searchResultBean.videos.videos.isNullOrEmpty())
            val firstLoadUser: Boolean = (searchResultBean.user.count > 0 && !searchResultBean.user.users.isNullOrEmpty())

            this.keyword = keyword


            val data = mutableListOf<MultiItemEntity>()
            if (firstLoadUser) {
                data.add(UserResultDescItem(searchResultBean.user.count))

                // When videos also exist, at most 2 users are shown inline. For example, count 10
                // with 5 users in the list shows 2 users and a more item holding the other 3 users
                // with the number 8.
                if (firstLoadVideo) {
                    val userList = searchResultBean.user.users.subList(0, min(2, searchResultBean.user.users.size))

                    data.addAll(userList)
                    if (userList.size < searchResultBean.user.users.size) {
                        val userMoreList =
                            searchResultBean.user.users.subList(min(2, searchResultBean.user.users.size), searchResultBean.user.users.size)
                                .toMutableList()
                        data.add(UserResultMoreItem(searchResultBean.user.count - userList.size, remainUserResults = userMoreList))
                    }

                } else {
                    // With no videos, every returned user is listed directly.
                    data.addAll(searchResultBean.user.users)
                }
            }
            if (firstLoadVideo) {
                data.add(VideoResultDescItem(searchResultBean.videos.count))
                data.addAll(searchResultBean.videos.videos)
            }

            // An empty-result row is shown when neither section has data.
            if (!firstLoadUser && !firstLoadVideo) {
                data.add(SearchEmptyItem())
            }

            // Replaces the whole list and scrolls to the top so a new keyword does not open
            // mid-list.
            setNewInstance(data)
            search_result_recycler_view.scrollToPosition(0)


            //设置加载监听
            loadMoreModule.setOnLoadMoreListener(SearchResultLoadMoreListener(firstLoadVideo, this, firstLoadUser, this@SearchActivity, searchResultBean, keyword))

            loadMoreModule.loadMoreView = CustomLoadMoreView()
        }
    }

    /**
     * Called for history words; a null word is ignored.
     */
    override fun onWordSearch(word: String?) {
        word?.run {

            edit_search.text = SpannableStringBuilder(this)
            edit_search.setSelection(length)
            search(this, SEARCH_TYPE_HISTORY)
        }
    }

    /**
     * Asks for confirmation; confirming clears the stored records and refreshes, which removes the
     * history row.
     */
    override fun onRecordClear() {
        val dialog = AlertDialog.Builder(this).setTitle("是否删除本地搜索记录?").setCancelable(true)
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }.setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                SearchRecordDao.clearRecords()
                setSearchHistory()

            }.create()
        dialog.show()
    }

    override fun onFirstResume() {
        super.onFirstResume()

    }

    private fun hideKeyboard() {
        if (edit_search != null) {
            KeyBoardUtils.closeKeybord(edit_search, this)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Removing pending callbacks here stops a debounced search from running after the screen
     * finishes.
     */
    override fun finish() {
        super.finish()
        hideKeyboard()
        searchHandler.removeCallbacksAndMessages(null)
    }

    /**
     * While results, the spinner or the error layout are showing, back returns to the home list
     * instead of closing the screen.
     */
    override fun onBackPressed() {
        if (search_recycler_view.visibility != View.VISIBLE) {
            clearSearchResult()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Null at first and "" after clearing; search() compares against it to skip duplicates.
     */
    private var currentSearchKeyword: String? = null
    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, so delayed
     * searches run on that thread.
     */
    internal val searchHandler = Handler()

    companion object {

        // Opens the screen sliding up from the bottom, paired with bottomExitAnimation returning
        // true.
        fun launchActivity(context: Activity) {
            val intent = Intent(context, SearchActivity::class.java)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.push_bottom_in,R.anim.stay)
        }

        // These values are sent as searchType to searchReport.
        const val SEARCH_TYPE_HOT = 1//热词

        const val SEARCH_TYPE_HISTORY = 2//历史

        const val SEARCH_TYPE_INPUT = 3//输入
    }


}
