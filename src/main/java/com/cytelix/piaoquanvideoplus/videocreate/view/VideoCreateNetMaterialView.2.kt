/*
 * Shows network media for a video editor, found either by keyword search or by recommendation, and
 * filtered by image, GIF or video tabs. A keyword and mode change goes through search() and
 * startRequest() to doRequest(), which sends one paged request per media kind and hands each
 * result to a ResponseSubscriber. Results come back through handleRequestComplete(), which counts
 * down the requests still pending in mSearchRequestCount and shows the empty state once all have
 * finished. covert() and filterDuplicate() trim incoming lists against the adapter, and
 * asyncMaterialAvailable() probes material URLs with HEAD requests on the OkHttp client built in
 * doInit().
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.videocreate.MediaSearchParam
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * doInit() must run before any availability check, because it creates the lateinit mHttpClient
 * that httpHeadRequest uses.
 */
class VideoCreateNetMaterialView : BaseVideoCreateView, OnLoadMoreListener {

    interface INetSourceSearchListener {

        fun onPrepare()

        fun onEmpty()

        //用户点击关键词编辑时回调
        fun onEditorClick()

        fun onPreviewButtonClick()

        fun doSearch()
    }

    /**
     * This is the number of per-kind requests (image, GIF, video) that an All mode fires at once,
     * and it seeds mSearchRequestCount for that round.
     */
    private val SEARCH_TYPE_COUNT = 3

    /**
     * The same id is sent with every page of one search; startRequest renews it only for a fresh
     * search, not for load-more.
     */
    private var mSearchSessionId = System.currentTimeMillis()

    var mSearchListener: INetSourceSearchListener? = null

    /**
     * The type string is what the request sends as its type argument, and desc appears only in
     * logs. AllSearch and AllRecommend are never sent themselves: startRequest expands them into
     * three per-kind requests, and doRequest sends nothing for them.
     */
    enum class MediaSearchType(val type: String, val desc: String) {
        AllSearch("allSearch", "搜索"),
        ImageSearch("IMAGE_SEARCH_EVENT", "图片搜索"),
        VideoSearch("VIDEO_SEARCH_EVENT", "视频搜索"),
        GifSearch("GIF_SEARCH_EVENT", "动图搜索"),
        AllRecommend("allRecommend", "推荐"),
        ImageRecommend("IMAGE_RECOMMEND_EVENT", "图片推荐"),
        VideoRecommend("VIDEO_RECOMMEND_EVENT", "视频推荐"),
        GifRecommend("GIF_RECOMMEND_EVENT", "动图推荐")
    }

    /**
     * Search variants are chosen while the input keyword is not blank, and Recommend variants
     * otherwise (see toggleSelect).
     */
    internal var mMediaSearchType = MediaSearchType.AllRecommend

    /**
     * This holds how many requests of the current round are still outstanding; the round ends when
     * handleRequestComplete brings it to zero.
     */
    private var mSearchRequestCount = 1

    /**
     * This guard stops onLoadMore from starting a second round while one is running. It is cleared
     * when the round's count reaches zero, or when a new search begins.
     */
    private var mIsLoadingMore = false

    private lateinit var mHttpClient: OkHttpClient


    /*
    记录图片的页数
     */
    private var mImagePageNum = 0

    /*
 记录视频的页数
  */
    private var mVideoPageNum = 0

    /*
    记录gif的页数
     */
    private var mGifPageNum = 0

    internal var mSearchResultHandler = Handler()

    //输入的关键词
    var mInputKeyword = ""

    //搜索的关键词
    internal var mSearchKeyword = ""

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setNetSourceSearchListener(listener: INetSourceSearchListener) {
        mSearchListener = listener
    }

    override fun doInit() {
        // With one-second connect, read and call timeouts, a slow host fails its HEAD probe
        // quickly instead of holding up the checks. Redirects are not followed.
        mHttpClient = OkHttpClient().newBuilder()
            .readTimeout(1, TimeUnit.SECONDS).callTimeout(1, TimeUnit.SECONDS)
            .followRedirects(false).connectTimeout(1, TimeUnit.SECONDS).build()
        // These limits are raised well above OkHttp's defaults of 5 per host and 64 in total, so a
        // batch of HEAD probes can run in parallel.
        mHttpClient.dispatcher().maxRequestsPerHost = 100
        mHttpClient.dispatcher().maxRequests = 200

        findViewById<LinearLayout>(R.id.video_create_search_container).setOnClickListener(SearchContainerClickListener(this))
        // Clearing the keyword resets only the displayed text and mInputKeyword. mSearchKeyword
        // and the current mode stay as they are, and no new search is started.
        findViewById<ImageView>(R.id.search_text_clear_keyword).setOnClickListener {
            findViewById<TextView>(R.id.search_text).text = "搜索"
            findViewById<ImageView>(R.id.search_text_clear_keyword).visibility = View.GONE
            mInputKeyword = ""
        }
        // The adapter's load-more callback is routed to onLoadMore below.
        mVideoCreateMediaAdapter.loadMoreModule.setOnLoadMoreListener(this)
        mVideoCreateMediaAdapter.loadMoreModule.loadMoreView = CustomLoadMoreView()
        MediaMaterialDownloader.registerObserver(mVideoCreateMediaAdapter)

        findViewById<TextView>(R.id.video_create_net_material_type_gif).setOnClickListener {
            toggleSelect(MediaSearchType.GifSearch, MediaSearchType.GifRecommend)
        }
        findViewById<TextView>(R.id.video_create_net_material_type_video).setOnClickListener {
            toggleSelect(MediaSearchType.VideoSearch, MediaSearchType.VideoRecommend)
        }
        findViewById<TextView>(R.id.video_create_net_material_type_image).setOnClickListener {
            toggleSelect(MediaSearchType.ImageSearch, MediaSearchType.ImageRecommend)
        }
    }

    /**
     * A tab tap either selects that kind or toggles it off. For example, with the mode at
     * VideoRecommend and no input keyword, tapping video gives AllRecommend and tapping GIF gives
     * GifRecommend. With a keyword entered, the GIF tap gives GifSearch instead.
     */
    private fun toggleSelect(searchType: MediaSearchType, recommendType: MediaSearchType) {
        val result = if (mMediaSearchType == recommendType || mMediaSearchType == searchType) {
            //取消
            if (mInputKeyword.isNotBlank()) {
                MediaSearchType.AllSearch
            } else {
                MediaSearchType.AllRecommend
            }
        } else {
            if (mInputKeyword.isNotBlank()) {
                searchType
            } else {
                recommendType
            }
        }
        setSearchTypeStatus(result)
        // This re-runs the last searched keyword, not mInputKeyword. If that keyword is blank,
        // search() returns at once, so only the tab colours change.
        search(mSearchKeyword)
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_video_create_net_material_view
    }

    override fun getRecyclerViewId(): Int {
        return com.bytesflow.musicvideoplus.duoshan.R.id.video_create_net_material_recycler_view
    }

    override fun onLoadMore() {
        Log.e(TAG, "mIsLoadingMore = $mIsLoadingMore")
        if (mIsLoadingMore) {
            return
        }
        mIsLoadingMore = true
        // Passing true keeps the page counters, so each kind asks for its next page under the same
        // session id.
        startRequest(true)
    }

    /**
     * Only the mode and tab colours change here, and no request is sent. The tab of the selected
     * kind turns white; in either All mode, all three tabs stay grey.
     */
    internal fun setSearchTypeStatus(type: MediaSearchType) {
        mMediaSearchType = type
        findViewById<TextView>(R.id.video_create_net_material_type_video).setTextColor(
            ContextCompat.getColor(
                context,
                if (mMediaSearchType == MediaSearchType.VideoSearch || mMediaSearchType == MediaSearchType.VideoRecommend) {
                    R.color.white
                } else {
                    R.color.c_999999
                }
            )
        )
        findViewById<TextView>(R.id.video_create_net_material_type_gif).setTextColor(
            ContextCompat.getColor(
                context,
                if (mMediaSearchType == MediaSearchType.GifSearch || mMediaSearchType == MediaSearchType.GifRecommend) {
                    R.color.white
                } else {
                    R.color.c_999999
                }
            )
        )
        findViewById<TextView>(R.id.video_create_net_material_type_image).setTextColor(
            ContextCompat.getColor(
                context,
                if (mMediaSearchType == MediaSearchType.ImageRecommend || mMediaSearchType == MediaSearchType.ImageSearch) {
                    R.color.white
                } else {
                    R.color.c_999999
                }
            )
        )
    }

    /**
     * 没有输入关键词且关键词发生变化时，自动搜索一次
     */
    fun searchIfNecessary(text: String) {
        // An entered keyword always wins, so an automatic search happens only while the input box
        // is empty and the text differs. For example, with an empty input and mSearchKeyword
        // "sea", calling this with "sun" searches "sun", while calling it with "sea" does nothing.
        if (mInputKeyword.isNotBlank()) {
            return
        }
        if (text != mSearchKeyword) {
            search(text)
        }
    }

    /**
     *
     * 重置搜索
     *
     */
    fun resetSearch() {
        Log.e(TAG, "resetSearch")
        mRxManager.reset()
        mSearchKeyword = ""
        mInputKeyword = ""
        findViewById<TextView>(R.id.search_text).text = "搜索"
        // The mode is assigned here and assigned again inside setSearchTypeStatus; that call is
        // needed for the tab recolouring.
        mMediaSearchType = MediaSearchType.AllRecommend
        setSearchTypeStatus(mMediaSearchType)
        findViewById<ImageView>(R.id.search_text_clear_keyword).visibility = View.GONE
        findViewById<RecyclerView>(R.id.video_create_net_material_recycler_view).visibility =
            View.GONE
        findViewById<TextView>(R.id.media_search_loading_view).visibility = View.GONE
        findViewById<LinearLayout>(R.id.video_create_material_empty_container).visibility =
            View.VISIBLE
        findViewById<ImageView>(R.id.video_create_material_empty_image).setImageResource(R.mipmap.media_search_empty_text)
        findViewById<TextView>(R.id.video_create_material_empty_text).text = "还没有输入文字，快去手动搜索"
        mVideoCreateMediaAdapter.setNewInstance(mutableListOf())
    }

    /**
     * A blank keyword is ignored, leaving the current list and state untouched. Otherwise the list
     * is cleared and the loading view is shown before the new round starts.
     */
    internal fun search(text: String) {
        if (text.isBlank()) {
            return
        }
        mSearchKeyword = text
        findViewById<RecyclerView>(R.id.video_create_net_material_recycler_view).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.video_create_material_empty_container).visibility =
            View.GONE
        mVideoCreateMediaAdapter.setNewInstance(mutableListOf())
        findViewById<TextView>(R.id.media_search_loading_view).visibility = View.VISIBLE
        mRxManager.reset()
        // The flag is cleared so that a load-more still marked as running under the old keyword
        // cannot block paging for the new one.
        mIsLoadingMore = false
        startRequest(false)
    }

    /**
     * A fresh search resets every page counter to 0 before doRequest pre-increments it, so the
     * first page requested is 1.
     */
    private fun startRequest(loadMore: Boolean = false) {
        if (!loadMore) {
            mImagePageNum = 0
            mGifPageNum = 0
            mVideoPageNum = 0
            mSearchSessionId = System.currentTimeMillis()
        }
        when (mMediaSearchType) {
            MediaSearchType.AllSearch -> {
                // All three requests belong to one round, so the count starts at 3 and the empty
                // state is decided only after the third one completes.
                mSearchRequestCount = SEARCH_TYPE_COUNT
                doRequest(MediaSearchType.ImageSearch, loadMore)
                doRequest(MediaSearchType.GifSearch, loadMore)
                doRequest(MediaSearchType.VideoSearch, loadMore)
            }
            MediaSearchType.AllRecommend -> {
                mSearchRequestCount = SEARCH_TYPE_COUNT
                doRequest(MediaSearchType.ImageRecommend, loadMore)
                doRequest(MediaSearchType.GifRecommend, loadMore)
                doRequest(MediaSearchType.VideoRecommend, loadMore)
            }
            else -> {
                // Only single-kind searches pass typeFilterSearch as true; handleRequestComplete
                // calls loadMoreEnd only in that case.
                mSearchRequestCount = 1
                //单类型搜索的时候，如果数据返回异常，做数据重试，并且只做三次
                doRequest(mMediaSearchType, loadMore, true, 3)
            }
        }
    }

    /**
     * The page number is taken by pre-incrementing the counter for the kind. A fresh round asks
     * for page 1, and each load-more asks for 2, 3 and so on. The keyword and the current mode are
     * captured into the ResponseSubscriber when the call is made, along with a new complete flag
     * for each request.
     */
    internal fun doRequest(type: MediaSearchType, loadMore: Boolean, typeFilterSearch: Boolean = false, emptyRetryCount: Int = 0) {
        val pageNum = when (type) {
            MediaSearchType.ImageSearch, MediaSearchType.ImageRecommend -> {
                mImagePageNum++
                mImagePageNum
            }
            MediaSearchType.GifSearch, MediaSearchType.GifRecommend -> {
                mGifPageNum++
                mGifPageNum
            }
            MediaSearchType.VideoSearch, MediaSearchType.VideoRecommend -> {
                mVideoPageNum++
                mVideoPageNum
            }
            else -> {
                //ignore
                1
            }
        }
        Log.e("search", "搜索 = ${mSearchKeyword} , type = ${type.desc} , pageNum = ${pageNum} , loadmore = $loadMore , emptyRetryCount = $emptyRetryCount")
        val complete = Ref.BooleanRef()
        complete.element = false
        val callback: ResponseSubscriber =
            ResponseSubscriber(this, type, pageNum, loadMore, mSearchKeyword, this.mMediaSearchType, complete, emptyRetryCount, typeFilterSearch)
        when (type) {
            MediaSearchType.ImageRecommend, MediaSearchType.GifRecommend, MediaSearchType.VideoRecommend -> {
                mRxManager.add(
                    CreateService.getInstance().createMediaRecommend(
                        getCurrentUser()?.uid ?: -1,
                        getCurrentUser()?.accessToken ?: "",
                        MediaSearchParam(mSearchKeyword, pageNum, 13),
                        type.type,
                        mSearchSessionId.toString()
                    ).subscribe(callback)
                )
            }
            MediaSearchType.ImageSearch, MediaSearchType.GifSearch, MediaSearchType.VideoSearch -> {
                mRxManager.add(
                    CreateService.getInstance().createMediaSearch(
                        getCurrentUser()?.uid ?: -1,
                        getCurrentUser()?.accessToken ?: "",
                        MediaSearchParam(mSearchKeyword, pageNum, 20),
                        type.type,
                        mSearchSessionId.toString()
                    ).subscribe(callback)
                )
            }
            else -> {
            }
        }
    }

    /**
     * Each finished request calls this once. For example, in AllSearch the count starts at 3; the
     * first reply that leaves data in the list hides the loading view, and the third reply brings
     * the count to 0. That final reply ends the round and shows the empty state if nothing was
     * added.
     */
    internal fun handleRequestComplete(typeFilterSearch: Boolean, loadEnd: Boolean) {
        mSearchRequestCount--
        if (mVideoCreateMediaAdapter.data.size > 0) {
            findViewById<TextView>(R.id.media_search_loading_view).visibility = View.GONE
        }
        if (mSearchRequestCount != 0) {
            return
        }
        mIsLoadingMore = false
        findViewById<TextView>(R.id.media_search_loading_view).visibility = View.GONE
        if (mVideoCreateMediaAdapter.data.isEmpty()) {
            findViewById<RecyclerView>(R.id.video_create_net_material_recycler_view).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.video_create_material_empty_container).visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.video_create_material_empty_image).setImageResource(R.mipmap.media_search_empty)
            findViewById<TextView>(R.id.video_create_material_empty_text).text = "没有搜索到相关内容"
        }
        // Paging is closed only for a single-kind search whose subscriber reports that the last
        // page was reached.
        if (typeFilterSearch && loadEnd) {
            mVideoCreateMediaAdapter.loadMoreModule.loadMoreEnd()
        }
    }

    /**
     * covert synchronizes on this object, so concurrent calls scan the adapter and build their
     * lists one at a time.
     */
    private val mLock = Any()

    //时长换算为秒，视频静音，并过滤掉列表里已存在的素材
    internal fun covert(data: MutableList<MaterialMediaItem>): MutableList<MaterialMediaItem> {
        Log.e(TAG, "data size = ${data.size}")
        synchronized(mLock) {
            val lists = mutableListOf<MaterialMediaItem>()
            for (item in data) {
                item.duration /= 1000
                if (item.isVideo()) {
                    item.volume = 0
                }
                if (!exist(item)) {
                    lists.add(item)
                }
            }
            Log.e(TAG, "lists size = ${lists.size}")
            return lists
        }
    }

    /**
     * Images and GIFs are probed with a HEAD on their URL, and Douyin material with a HEAD on its
     * cover. Default material checks both the cover and the URL on a new thread. The given
     * callbacks receive success, the item and the shared latch.
     */
    internal fun asyncMaterialAvailable(item: MaterialMediaItem, countDownLatch: CountDownLatch, success: (materialMediaItem: MaterialMediaItem) -> Unit) {
        if (item.isImage() || item.isGif()) {
            httpHeadRequest(item.getUrl(), ImageGifAvailableCallback(success, item, countDownLatch))
            return
        }
        when (item.getMaterialType()) {
            MaterialMediaItem.Companion.NetMaterialType.Douyin -> {
                httpHeadRequest(item.coversImageUrl ?: "", DouyinAvailableCallback(success, item, countDownLatch))
            }
            MaterialMediaItem.Companion.NetMaterialType.Default -> {
                thread {
                    // The child latch expects two countdowns, one per HEAD probe. await() blocks
                    // only the spawned thread, never the caller.
                    val countDownLatchChild = CountDownLatch(2)
                    val isCoverFailed = Ref.BooleanRef()
                    isCoverFailed.element = false
                    val isVideoFailed = Ref.BooleanRef()
                    isVideoFailed.element = false
                    httpHeadRequest(item.coversImageUrl ?: "", CoverHeadCallback(isCoverFailed, countDownLatchChild))
                    httpHeadRequest(item.getUrl(), UrlHeadCallback(isVideoFailed, countDownLatchChild))
                    countDownLatchChild.await()
                    // success is invoked only when both flags are true after the wait. The
                    // caller's latch is counted down in either case, so a waiting caller is
                    // released.
                    if (isCoverFailed.element && isVideoFailed.element) {
                        success.invoke(item)
                    }
                    countDownLatch.countDown()
                }
            }
            else -> {
            }
        }
    }

    /**
     * A blank URL reports false right away on the calling thread, with no network call. Otherwise
     * the HEAD call is enqueued and its result arrives later on an OkHttp dispatcher thread.
     */
    private fun httpHeadRequest(url: String, result: (success: Boolean) -> Unit) {
        if (url.isBlank()) {
            result.invoke(false)
            return
        }
        val request = Request.Builder().head().url(url).build()
        mHttpClient.newCall(request).enqueue(HeadRequestCallback(result))
    }

    //去重，同一素材在列表里面最多只会出现一次
    private fun exist(materialMediaItem: MaterialMediaItem): Boolean {
        for (item in mVideoCreateMediaAdapter.data) {
            if (item is MaterialMediaItem) {
                if (materialMediaItem.materialKey == item.materialKey) {
                    return true
                }
            }
        }
        return false
    }

    //过滤重复数据的内容，并且列表去重
    internal fun <T> filterDuplicate(data: MutableList<T>): MutableList<T> {
        if (data.isEmpty()) {
            return data
        }
        val set = data.toHashSet()
        val list = mutableListOf<T>()
        list.addAll(set)
        Log.e(TAG, "filterDuplicate , input size = ${data.size} , output size = ${list.size}")
        return list
    }

    fun close() {
        MediaSearchInputWindow.close()
    }
}
