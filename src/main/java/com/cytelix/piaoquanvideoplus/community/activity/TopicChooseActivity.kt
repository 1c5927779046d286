/*
 * Shows a screen for picking a topic: a paged list of hot topics and, once a keyword is searched,
 * a separate paged result list that takes its place. Both lists use the same adapter type and
 * share one child-click handler. Tapping a join button, or creating a new topic from the searched
 * keyword, posts a TopicChooseEvent on the default EventBus and closes the screen. Searches go
 * through search(), which drops empty or repeated keywords, resets paging and removes pending
 * searchHandler work before doSearchRequest runs. Hot-topic requests go to the inherited
 * mRxManager; search requests go to their own mSearchRxManager, which is cleared in onDestroy.
 */
package com.cytelix.piaoquanvideoplus.community.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.community.adapter.TopicListAdapter
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonBuilder
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil

import org.greenrobot.eventbus.EventBus

class TopicChooseActivity : BaseActivity(), OnItemChildClickListener {

    private var mSearchLoadingView: SkeletonLoadingView? = null
    private var mSkeletonLoadingView: SkeletonLoadingView? = null

    /**
     * Exposed as a plain field; search() removes every pending callback and message on it before
     * it starts a new search.
     */
    @JvmField
    val searchHandler: Handler = Handler()
    /**
     * Next hot-topic page to request. It starts at 1, goes up by one after every successful
     * response, including an empty one, and is never reset.
     */
    private var mPageNum = 1
    /**
     * Keyword of the last accepted search. doSearchRequest and the create button both read it, and
     * search() compares new input against it to skip repeats.
     */
    @JvmField
    var currentSearchKeyword: String = ""
    /**
     * Next search page to request; search() sets it back to 1 for each new keyword.
     */
    private var mSearchPageNum = 1

    /**
     * Holds only search requests, so search() can reset it without touching the hot-topic requests
     * in mRxManager.
     */
    private var mSearchRxManager = RxManager()

    /**
     * Each adapter owns its own list, and onItemChildClick tells the two apart by identity.
     */
    private val mAdapter = TopicListAdapter(data = ArrayList(), type = 2)
    private val mSearchAdapter = TopicListAdapter(data = ArrayList(), type = 2)

    companion object {
        data class TopicChooseEvent(val topicInfo: TopicInfo)

        fun launchActivity(context: Context) {
            val intent = Intent(context, TopicChooseActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_topic_choose
    }

    override fun isStatusBarLightMode(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keyboard's search action triggers the search at once. Returning false leaves the
        // editor's default action handling in place.
        findViewById<EditText>(R.id.topic_search_edit_text).setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                val inputTxt = findViewById<EditText>(R.id.topic_search_edit_text).text.toString().trim()
                search(inputTxt)
                hideKeyboard()
            }
            false
        }
        findViewById<EditText>(R.id.topic_search_edit_text).addTextChangedListener(TopicSearchTextWatcher(this))
        // Clearing empties the field and switches back to the hot list, but leaves
        // currentSearchKeyword as it was, so search() ignores the same keyword if it is entered
        // again.
        findViewById<ImageView>(R.id.topic_search_edit_clear).setOnClickListener {
            findViewById<EditText>(R.id.topic_search_edit_text)
                    .text = SpannableStringBuilder("")
            clearSearchResult()
        }
        findViewById<TextView>(R.id.topic_search_cancel_text).setOnClickListener { onBackPressed() }

        //推荐话题
        mSkeletonLoadingView = SkeletonBuilder(this)
                .setSkeletonLayoutId(R.layout.layout_skeleton_topic)
                .setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
                .setEmptyIcon(R.mipmap.pic_search_empty)
                .setErrorClickListener { getAllTopics(true) }
                .setEmptyText("没有热门话题")
                .build()
        mAdapter.addChildClickViewIds(R.id.recommend_topic_item_join_button)
        mAdapter.setOnItemChildClickListener(this)
        findViewById<RecyclerView>(R.id.topic_search_all_recycler_view)
                .layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.topic_search_all_recycler_view)
                .adapter = mAdapter
        // Returns false so the touch still reaches the list and scrolling works while the keyboard
        // is dismissed.
        findViewById<RecyclerView>(R.id.topic_search_all_recycler_view).setOnTouchListener { _, _ ->
            hideKeyboard()
            false
        }
        // The skeleton view is shown while the list is empty; getAllTopics later switches it to
        // Empty or Fail.
        mAdapter.setEmptyView(mSkeletonLoadingView!!)
        // Each load-more request asks for the current mPageNum.
        mAdapter.loadMoreModule.setOnLoadMoreListener { getAllTopics(false) }
        getAllTopics(true)

        //搜索结果
        mSearchLoadingView = SkeletonBuilder(this)
                .setSkeletonLayoutId(R.layout.layout_skeleton_topic)
                .setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
                .setEmptyIcon(R.mipmap.pic_search_empty)
                .setVerticalBias(0.4f)
                .setErrorClickListener { doSearchRequest(true) }
                .setEmptyText("该话题空空如也～")
                .setEmptySubText("创建该话题")
                .build()
        mSearchAdapter.addChildClickViewIds(R.id.recommend_topic_item_join_button)
        mSearchAdapter.setOnItemChildClickListener(this)
        findViewById<RecyclerView>(R.id.topic_search_result_recycler_view)
                .layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.topic_search_result_recycler_view)
                .adapter = mSearchAdapter
        findViewById<RecyclerView>(R.id.topic_search_result_recycler_view).setOnTouchListener { _, _ ->
            hideKeyboard()
            false
        }
        mSearchAdapter.setEmptyView(mSearchLoadingView!!)
        mSearchAdapter.loadMoreModule.setOnLoadMoreListener { doSearchRequest(false) }
        // Creates a topic named after the last accepted keyword. On success the new topic is sent
        // back the same way a chosen one is, and the screen closes.
        findViewById<TextView>(R.id.topic_search_create).setOnClickListener {
            mRxManager.add(
                    CommunityService
                            .getInstance()
                            .createTopic(currentSearchKeyword)
                            .subscribe(object : BaseResponseSubscriber<TopicInfo>(true) {
                                override fun responseOnNext(t: TopicInfo) {
                                    ToastUtil.showToast("创建成功")
                                    EventBus.getDefault().post(TopicChooseEvent(t))
                                    finish()
                                }
                            })
            )
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.recommend_topic_item_join_button -> {
                try {
                    // Picks the data list by comparing the clicked adapter with mAdapter; any
                    // other adapter is treated as the search one.
                    val topicInfo = if (adapter == mAdapter) {
                        mAdapter.data[position]
                    } else {
                        mSearchAdapter.data[position]
                    }

                    EventBus.getDefault().post(TopicChooseEvent(topicInfo))
                } catch (ignore: Throwable) { }
                finish()
            }
            else -> {}
        }
    }

    /**
     * With refresh true the response replaces the list; otherwise it is appended. Either way the
     * request uses mPageNum, so a retry after a failed first load asks for the same page again.
     */
    private fun getAllTopics(refresh: Boolean) {
        mRxManager.add(CommunityService
                .getInstance()
                .homeTopicHotList(mPageNum)
                .subscribe(object : BaseResponseSubscriber<List<TopicInfo>>() {
                    override fun responseOnNext(t: List<TopicInfo>) {
                        // Example: the first load requests page 1 and leaves mPageNum at 2, so the
                        // next load-more requests page 2. An empty page 2 ends paging but still
                        // moves mPageNum to 3.
                        if (refresh) {
                            if (t.isEmpty()) {
                                mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Empty
                            }
                            mAdapter.setNewInstance(t.toMutableList())
                        } else {
                            if (t.isEmpty()) {
                                mAdapter.loadMoreModule.loadMoreEnd()
                            } else {
                                mAdapter.addData(t)
                                mAdapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                        mPageNum += 1
                    }

                    override fun responseOnError(message: String?) {
                        super.responseOnError(message)
                        // Fail is shown only when nothing is listed yet. A failed refresh over
                        // existing data leaves the list as it is.
                        if (refresh && mAdapter.data.isEmpty()) {
                            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Fail
                        }
                        if (!refresh) {
                            mAdapter.loadMoreModule.loadMoreFail()
                        }
                    }
                }))
    }

    fun clearSearchResult() {
        findViewById<LinearLayout>(R.id.topic_search_result_container).visibility = View.GONE
        findViewById<RecyclerView>(R.id.topic_search_all_recycler_view).visibility = View.VISIBLE
    }

    /**
     * The create option appears only when the search returned nothing, and it is labelled with the
     * keyword that would be created.
     */
    private fun showSearchResult() {
        //无搜索结果
        findViewById<LinearLayout>(R.id.topic_search_create_container).visibility =
                if (mSearchAdapter.data.isEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.topic_search_want_create_topic_text).text = currentSearchKeyword
        //显示内容
        findViewById<LinearLayout>(R.id.topic_search_result_container).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.topic_search_all_recycler_view).visibility = View.GONE
    }

    /**
     * Trimmed input arrives from the editor action and from SearchRunnable. A blank keyword shows
     * a toast, and the current keyword is ignored, so repeated triggers with the same text do not
     * send duplicate requests.
     */
    fun search(keyword: String) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast("搜索内容不能为空哦~")
            return
        }
        if (keyword == currentSearchKeyword) {
            return
        }
        mSearchPageNum = 1
        // Removes any pending searchHandler work so that no delayed call is left waiting on the
        // handler once this search starts.
        searchHandler.removeCallbacksAndMessages(null)
        currentSearchKeyword = keyword
        mSearchRxManager.reset()
        doSearchRequest(true)
    }

    /**
     * Page size is fixed at 10. On refresh the results replace the list and the result panel is
     * shown; otherwise they are appended through load-more.
     */
    private fun doSearchRequest(refresh: Boolean) {
        // The keyword is read once, when the request is built, so the request always uses the
        // keyword current at that moment.
        val keyword = currentSearchKeyword
        mSearchRxManager.add(CommunityService
                .getInstance()
                .topicSearch(keyword, mSearchPageNum, 10)
                .subscribe(object : BaseResponseSubscriber<List<TopicInfo>>() {
                    override fun responseOnNext(t: List<TopicInfo>) {
                        if (refresh) {
                            if (t.isEmpty()) {
                                mSearchLoadingView?.status = SkeletonLoadingView.Status.Empty
                            }
                            mSearchAdapter.setNewInstance(t.toMutableList())
                            // The result panel is made visible only after a successful refresh. A
                            // failed refresh does not call showSearchResult.
                            showSearchResult()
                        } else {
                            if (t.isEmpty()) {
                                mSearchAdapter.loadMoreModule.loadMoreEnd()
                            } else {
                                mSearchAdapter.addData(t)
                                mSearchAdapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                        // Example: a new keyword requests page 1 and leaves mSearchPageNum at 2.
                        // Load-more then requests page 2 with size 10.
                        mSearchPageNum += 1
                    }

                    override fun responseOnError(message: String?) {
                        super.responseOnError(message)
                        if (refresh && mSearchAdapter.data.isEmpty()) {
                            mSearchLoadingView?.status = SkeletonLoadingView.Status.Fail
                        }
                        if (!refresh) {
                            mSearchAdapter.loadMoreModule.loadMoreFail()
                        }
                    }
                }))
    }

    private fun hideKeyboard() {
        // Checks that the edit text is present before asking KeyBoardUtils to close the keyboard
        // for it.
        if (findViewById<EditText>(R.id.topic_search_edit_text) != null) {
            KeyBoardUtils.closeKeybord(
                    findViewById<EditText>(R.id.topic_search_edit_text),
                    this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the search subscriptions, which are not held by mRxManager.
        mSearchRxManager.clear()
    }
}
