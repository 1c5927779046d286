/*
 * Lets the user search music by keyword and shows paged results in an embedded
 * VideoChooseMusicListFragment. Typing cancels any pending search message and posts a new one two
 * seconds later, while the keyboard's search action cancels it and searches at once. Both paths go
 * through startRequestSerach, which checks for empty text and network, then search, which calls
 * musicSearch and passes rows to handleRequestedData to replace or append them in the fragment.
 * mPageNo is shared by these calls, and the fragment calls onLoadMore when it needs further pages.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicCategoryNameBean
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.VideoClipBgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.fragment.VideoChooseMusicListFragment

/**
 * 功能: 音乐搜索
 */
class MusicSearchActivity : BaseActivity(), OnLoadMoreListener {

    /**
     * Set true only when an explicit search found no network, so onRestart can resend the current
     * text; every startRequestSerach call clears it first.
     */
    var isReRequestSerach = false

    var mFragment: VideoChooseMusicListFragment? = null

    /**
     * Page number sent with the next request. Example: a new search sends 1 and leaves 2, then a
     * load more that returns rows sends 2 and leaves 3.
     */
    private var mPageNo = 1

    private var mPageSize = 20

    private var Id = Constants.MUSIC_SEARCH_ID

    var NAME = "Search_Music"

    override fun getLayoutId(): Int {
        return R.layout.activity_serach_music
    }

    companion object {

        /**
         * The one message code used for delayed searches; removeMessages with it cancels any
         * pending search.
         */
        val HANDLE_SERACH = 0

        fun launchActivity(context: Activity) {
            val intent = Intent(
                context,
                MusicSearchActivity::class.java
            )
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.push_bottom_in, R.anim.stay);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val iv = findViewById<ImageView>(R.id.iv_back_icon)
        iv.setImageResource(R.mipmap.icon_close_white)
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.setText("添加音乐")

        initClick()

        mFragment = VideoChooseMusicListFragment.newInstance(VideoChooseMusicCategoryNameBean(Id, NAME))
        supportFragmentManager.beginTransaction().replace(R.id.content, mFragment!!).commit()
        // The fragment calls onLoadMore on this activity when its list needs another page.
        mFragment?.setLoadMoreListener(this)
    }


    private fun initClick() {
        //取消事件
        val cancelView = findViewById<TextView>(R.id.tv_input_cancel)
        cancelView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                inputTextClean()
                hideKeyboard()
                // Clearing the text fires afterTextChanged with an empty string, which the handler
                // ignores, and onBackPressed also removes pending messages.
                this@MusicSearchActivity.onBackPressed()
            }
        })
        //删除事件
        val deleteView = findViewById<ImageView>(R.id.btn_clear_keyword)
        deleteView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                inputTextClean()
            }
        })

        //edittext 输入框点击
        val etSearch = findViewById<EditText>(R.id.edit_search)
        etSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mFragment?.stopAll()
            }
        })


        //edittext 输入框
        etSearch.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Runs before every edit, so only the last edit within two seconds leads to a
                // request.
                mHandler.removeMessages(HANDLE_SERACH)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) > 0) {
                    val btnView = findViewById<ImageView>(R.id.btn_clear_keyword)
                    btnView.visibility = View.VISIBLE
                } else {
                    val btnView = findViewById<ImageView>(R.id.btn_clear_keyword)
                    btnView.visibility = View.GONE
                }
                val message = mHandler.obtainMessage(HANDLE_SERACH)
                val edittextValue = findViewById<EditText>(R.id.edit_search)
                message.obj = edittextValue.text.toString()
                // Debounce: the search fires 2000 ms after the last change. Example: typing "a"
                // then "ab" within two seconds removes the "a" message, so only "ab" is searched,
                // untrimmed.
                mHandler.sendMessageDelayed(message, 2000);
            }
        })


        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                //点击搜索事件
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Drops the pending delayed search so the same query is not sent twice.
                    mHandler.removeMessages(HANDLE_SERACH)
                    val etSearch1 = findViewById<EditText>(R.id.edit_search);
                    val input = etSearch1.text.toString()
                    startRequestSerach(input.trim())
                }
                // Returning false leaves the editor's own handling of the action in place.
                return false
            }
        })

        KeyBoardUtils.openKeybord(findViewById<EditText>(R.id.edit_search), this);
    }


    /**
     * loadMore false starts a new search from page 1 and tells the fragment a search began;
     * loadMore true keeps the current mPageNo.
     */
    private fun search(keyWord: String, loadMore: Boolean) {
        if (!loadMore) {
            mPageNo = 1
            mFragment?.startSearch()
        }
        rxManager.add(CreateService.getInstance().musicSearch(keyWord, mPageNo, mPageSize)
            .subscribe(object : BaseResponseSubscriber<VideoClipBgMusicBean>() {
                override fun responseOnNext(list: VideoClipBgMusicBean?) {
                    LogUtils.d(this@MusicSearchActivity.TAG, list.toString())
                    // A null response is treated as an empty list.
                    handleRequestedData(list?.entityList ?: ArrayList(), loadMore)
                }

                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                }

                override fun requestComplete() {
                    super.requestComplete()
                }
            }))
    }


    /**
     * A new search replaces the list and always advances the page. A load more advances only when
     * rows came back, so an empty page is asked for again with the same number next time.
     */
    private fun handleRequestedData(list: ArrayList<VideoChooseMusicBean>, isLoadMore: Boolean = false) {
        if (isLoadMore) {
            if (Utils.listNotEmpty(list)) {
                mPageNo++
            }
            mFragment?.loadMore(list)
        } else {
            mFragment?.setNewInstance(list)
            mPageNo++
        }
    }


    /**
     * Created on the thread that builds the activity, so it posts searches to that thread. It acts
     * only on HANDLE_SERACH messages holding a non-empty String, and passes false, so it never
     * hides the keyboard or shows the no-network tip.
     */
    private var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == HANDLE_SERACH && msg.obj is String) {
                val key = msg.obj as String
                if (key.length > 0) {
                    startRequestSerach(key, false)
                }
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private fun hideKeyboard() {
        val editText = findViewById<EditText>(R.id.edit_search)
        if (editText != null) {
            KeyBoardUtils.closeKeybord(editText, this)
        }
    }

    /**
     * 清除
     */
    fun inputTextClean() {
        findViewById<EditText>(R.id.edit_search).setText("")
    }


    override fun onLoadMore() {
        //search
        val etSearch = findViewById<EditText>(R.id.edit_search)
        val searchKey = etSearch.text.toString()
        // The blank check uses trimmed text, but the request sends the text as typed.
        if (!TextUtils.isEmpty(searchKey.trim())) {
            search(etSearch.text.toString(), true)
        } else {
            ToastUtil.showToast("请先输入搜索内容")
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        val f = this.getFragment()
        f?.stopPlay()
        hideKeyboard()
        // Removes pending searches so none fires after leaving the screen.
        mHandler.removeMessages(HANDLE_SERACH)
    }

    fun getFragment(): VideoChooseMusicListFragment? {
        return mFragment
    }


    /**
     * 触发搜索事件
     * @param iskeyBoardOpen Boolean
     */
    private fun startRequestSerach(txt: String, iskeyBoardOpen: Boolean? = true) {
        // Empty text only shows a toast, and the keyboard is hidden only on the explicit path,
        // where iskeyBoardOpen defaults to true.
        isReRequestSerach = false
        if (TextUtils.isEmpty(txt)) {
            if (iskeyBoardOpen == true) {
                hideKeyboard()
            }
            ToastUtil.showToast("请先输入搜索内容")
            return
        }
        // Explicit path: with no network, the fragment shows its no-network view and the search is
        // flagged for retry; otherwise the keyboard is hidden. The delayed path skips this block,
        // so with no network it does nothing.
        if (iskeyBoardOpen == true) {
            if (!NetworkUtil.isConnected(this)) {
                mFragment?.showNotNetTipsView()
                isReRequestSerach = true
                return
            } else {
                hideKeyboard()
            }
        }
        if (NetworkUtil.isConnected(this)) {
            search(txt, false)
        }
    }


    override fun onPause() {
        super.onPause()
        // Stops all playback in the fragment whenever the screen leaves the foreground.
        mFragment?.stopAll()
    }


    override fun onRestart() {
        super.onRestart()
        // Retries a search blocked for lack of network once the user returns and the network is
        // back.
        if (NetworkUtil.isConnected(this) && isReRequestSerach) {
            val message = mHandler.obtainMessage(HANDLE_SERACH)
            val edittextValue = findViewById<EditText>(R.id.edit_search)
            message.obj = edittextValue.text.toString()
            // The zero delay still goes through the handler, so the retry takes the delayed path
            // with iskeyBoardOpen false.
            mHandler.sendMessageDelayed(message, 0);
        }
    }
}
