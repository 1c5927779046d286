/*
 * A keyword search panel for network media materials with type tabs and a paged, load-more result
 * list. search() records the keyword and, for a fresh search, empties the adapter, and doRequest()
 * then queries VideoCreateFileDataProvider on a background HandlerThread, 20 items from an offset
 * of adapter size plus skip. Each page is de-duplicated against the adapter and has every item's
 * URL, plus its cover if it has one, checked through ImageLoaderUtil on the io scheduler. The page
 * is dropped if the keyword or type changed in the meantime. On the main thread the survivors are
 * de-duplicated again and appended, and an empty page is retried further on before
 * handleRequestComplete settles the load-more state. initViews must run first, and mInputKeyword,
 * mSearchKeyword, mMediaSearchType and the adapter data are the state every step reads.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.MediaSearchInputVisibleEvent
import com.cytelix.piaoquanvideoplus.util.ImageLoaderUtil
import com.cytelix.piaoquanvideoplus.util.KeyboardUtil
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import kotlin.jvm.internal.Ref
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.Observer
import rx.Subscriber
import rx.schedulers.Schedulers

//视频创作网络素材
class VideoCreateNetMaterialView : RelativeLayout {
    /**
     * Log tag, also read by ResponseObserver through the view reference it holds.
     */
    val TAG = "VideoCreateNetMaterialView"
    /**
     * Set by initViews; SearchShowRunnable looks up button_next and video_create_input_view in it,
     * so opening the input window before initViews throws UninitializedPropertyAccessException.
     */
    lateinit var mPageInstance: View
    /**
     * Main-thread handler; every adapter and view change coming from background results is posted
     * through it, so the adapter is only mutated on the UI thread.
     */
    private val mSearchResultHandler = Handler(Looper.getMainLooper())

    /**
     * One request thread per view, started when the view is constructed; requests posted to it run
     * one at a time, in the order they were posted.
     */
    private val mRequestThreadHandler = Handler(HandlerThread("RequestThreadHandler").apply {
        start()
    }.looper)

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The load-more listener switches load-more off before requesting, so scrolling cannot start a
     * second page while one is pending; handleRequestComplete turns it back on. With
     * isEnableLoadMoreIfNotFullPage false, a first page that does not fill the list does not
     * trigger loading.
     */
    val mVideoCreateMediaAdapter = VideoCreateMediaAdapter().apply {
        openLoadAnimation()
        loadMoreModule.setOnLoadMoreListener {
            Log.e("onLoadMoreListener", "onLoadMoreListener searchMediaSearchType = ${mMediaSearchType.desc}")
            loadMoreModule.isEnableLoadMore = false
            // Loads the next page for mInputKeyword, keeping current adapter items so the offset
            // continues from the adapter size.
            search(mInputKeyword, true, mMediaSearchType)
        }
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }
    /**
     * Keyword last chosen by the user, from a tapped item or the input window; empty until then.
     */
    private var mInputKeyword: String = ""
    /**
     * Keyword of the latest search() call; a background result whose captured keyword differs from
     * it is discarded.
     */
    private var mSearchKeyword: String = mInputKeyword
    /**
     * Current type filter; like mSearchKeyword it must still match a result's captured type for
     * that result to be shown.
     */
    private var mMediaSearchType: MediaSearchType = MediaSearchType.AllSearch
    /**
     * Tab currently carrying the check drawable; setSearchTypeStatus moves the marker and the item
     * click compares its id with all_search.
     */
    private lateinit var mLastTypeCheckedTextView: TextView
    var mSearchListener: INetSourceSearchListener? = null

    /**
     * Must be called once before anything else; stores the hosting page, inflates the layout and
     * starts the first search.
     */
    fun initViews(pageInstance: View) {
        mPageInstance = pageInstance
        doInit()
    }

    private fun doInit() {
        // Inflates into this view, so every findViewById below and in the listeners depends on
        // this having run.
        View.inflate(context, R.layout.layout_video_create_net_material_view, this)
        findViewById<LinearLayout>(R.id.video_create_search_container).run {
            setOnClickListener(SearchClickListener(this@VideoCreateNetMaterialView))
        }
        findViewById<ImageView>(R.id.button_next).setOnClickListener(NextStepClickListener())
        findViewById<ImageView>(R.id.video_create_net_material_media_search_keyword_expanded_button)
            .setOnClickListener(ExpandClickListener())
        // The "all" tab is the starting selection; its check drawable is applied in a posted
        // runnable, on a later main-loop pass, while isSelected is set at once.
        mLastTypeCheckedTextView = findViewById<TextView>(R.id.all_search)
        mLastTypeCheckedTextView.run {
            post {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.
                shape_video_create_net_keyword_type_check_single, 0, 0, 0)
                compoundDrawablePadding = 12.dp()
            }
        }
        mLastTypeCheckedTextView.isSelected = true
        // All three type tabs share one listener class, which maps the clicked view's id to a
        // MediaSearchType.
        findViewById<TextView>(R.id.photo_search).run {
            setOnClickListener(FilterMediaSearchTypeOnClickListener())
        }
        findViewById<TextView>(R.id.video_search).run {
            setOnClickListener(FilterMediaSearchTypeOnClickListener())
        }
        findViewById<TextView>(R.id.all_search).run {
            setOnClickListener(FilterMediaSearchTypeOnClickListener())
        }
        findViewById<ImageView>(R.id.search_text_clear_keyword).run {
            setOnClickListener(Clear2DefaultKeyWordClickListener())
            setImageResource(R.drawable.ic_video_create_net_keyword_clear)
        }
        // Four-column grid; every position takes one span, so each row holds exactly four items.
        findViewById<RecyclerView>(R.id.video_create_keywords_recycler_view).run {
            layoutManager =
                GridLayoutManager(context, 4, RecyclerView.VERTICAL, false).apply {
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return 1
                        }
                    }
                }
            adapter = mVideoCreateMediaAdapter
            addItemDecoration(
                VideoCreateMediaHotWordDecoration().apply {
                    verticalSpace = 6.dp()
                    horizontalSpace = 5.dp()
                })
            // Tapping an item uses its materialName as the keyword. The type is reset to AllSearch
            // and the listener is told a search happened, but the query only reruns when the
            // keyword differs from the last searched one or a tab other than "all" is marked.
            mVideoCreateMediaAdapter.setOnItemClickListener { _, _, position ->
                val keyword = mVideoCreateMediaAdapter.getItem(position).materialName
                // A null name is ignored silently, while a blank one such as "  " falls to the
                // next check and shows a toast.
                if (null == keyword) {
                    return@setOnItemClickListener
                }
                if (keyword.isNullOrBlank()) {
                    ToastUtil.showToast("请输入搜索内容")
                    return@setOnItemClickListener
                }
                mInputKeyword = keyword
                mMediaSearchType = MediaSearchType.AllSearch
                mSearchListener?.doSearch()
                val view = findViewById<TextView>(R.id.search_text)
                view.text = keyword
                // Example: searching "cat" and tapping "cat" again under the "all" tab changes
                // nothing; tapping it while the photo tab is marked resets the tab and reruns the
                // search.
                if (mInputKeyword != mSearchKeyword || mLastTypeCheckedTextView.id != R.id.all_search) {
                    setSearchTypeStatus(MediaSearchType.AllSearch)
                    search(mInputKeyword)
                }
            }
        }
        findViewById<View>(R.id.video_create_net_material_media_search_keyword_collapse_button)
            .run {
                setOnClickListener(CollapseClickListener())
            }
        // First query with the empty starting keyword.
        search(mInputKeyword)
    }

    /**
     * Same effect as assigning mSearchListener directly; null stops all callbacks.
     */
    fun setSearchListener(listener: INetSourceSearchListener?) {
        this.mSearchListener = listener
    }

    private fun doRequest(
        type: MediaSearchType = MediaSearchType.AllSearch, loadMore: Boolean = false,
        typeFilterSearch: Boolean = true,
        emptyRetryCount: Int = 2, skip: Int = 0
    ) {
        // Built on the calling thread, so the subscriber captures mSearchKeyword and
        // mMediaSearchType as they are at the time of the call.
        val responseSubscriber =
            ResponseSubscriber(this, type, loadMore, typeFilterSearch, emptyRetryCount, skip)
        mRequestThreadHandler.post {
            // Offset is adapter size plus skip, read when the task runs on the request thread. For
            // example, 40 shown items and skip 20 ask for 20 items starting at 60. The type passed
            // is mMediaSearchType read at run time; the type argument only travels in the
            // subscriber for logging and retries.
            val materialList =
                VideoCreateFileDataProvider.getInstance().searchTemplateMediaData(
                    responseSubscriber.searchKeyWorld,
                    mVideoCreateMediaAdapter.data.size + responseSubscriber.skip,
                    20, false, mMediaSearchType
                )
            // A null response or null data becomes an empty list, which ResponseOnSubscribe emits
            // straight away and which then goes through the empty-page retry.
            responseSubscriber.responseOnNext(materialList?.data ?: listOf())
        }
    }

    private fun search(
        keyword: String, loadMore: Boolean = false,
        searchMediaSearchType: MediaSearchType = MediaSearchType.AllSearch
    ) {
        // Recorded before the request so that any response still in flight for an older keyword
        // fails the staleness check.
        mSearchKeyword = keyword
        // A fresh search empties the adapter, so its offset restarts at 0; load-more keeps the
        // items so the offset continues past them.
        if (!loadMore) {
            mVideoCreateMediaAdapter.setList(listOf())
            doRequest(type = searchMediaSearchType, loadMore = loadMore)

            Log.e(TAG, "search first keyword=${keyword}")
        } else {
            Log.e(
                TAG,
                "search loadMore keyword=${keyword}"
            )
            doRequest(
                type = searchMediaSearchType, loadMore = loadMore
            )
        }
    }

    /**
     * Matches on materialId hash codes: any incoming item whose hash equals that of an item
     * already in the adapter is dropped. It is called from an io thread in ResponseOnSubscribe and
     * again on the main thread through covert.
     */
    private fun filterDuplicate(materialList: List<MaterialMediaItem>): List<MaterialMediaItem> {
        val exist: Set<Int> =
            mVideoCreateMediaAdapter.data.map { item -> item.materialId.hashCode() }.toSet()

        val list = materialList.filter { item -> !exist.contains(item.materialId.hashCode()) }
        return list
    }

    //异步处理素材是否可用
    private fun asyncMaterialAvailable(
        item: MaterialMediaItem,
        countDownLatch: CountDownLatch, success: (MaterialMediaItem) -> Unit,
    ) {
        // Without a cover, only materialUrl is checked; both material types count the latch down
        // once and report success only when the URL is usable. With a cover, both URLs must be
        // usable, each check gets at most one second, and a check that has not answered by then
        // leaves its flag false, so the item is dropped.
        if (null == item.coverUrl) {
            when (item.netMaterialType) {
                MaterialMediaItem.Companion.NetMaterialType.Douyin -> {
                    ImageLoaderUtil.isUrlCanUse(
                        item.materialUrl,
                        DouyinMaterialAvailableCallback(success, item, countDownLatch)
                    )
                }
                MaterialMediaItem.Companion.NetMaterialType.Default -> {
                    ImageLoaderUtil.isUrlCanUse(
                        item.materialUrl,
                        DefaultMaterialAvailableCallback(success, item, countDownLatch)
                    )
                }
            }
        } else {
            // Runs on the io scheduler, so each covered item waits on its own thread and items are
            // checked in parallel; results leave only through success and countDownLatch, and the
            // subscriber ignores every event.
            rx.Observable.create(Observable.OnSubscribe<MaterialMediaItem> { subscriber ->
                subscriber.onStart()
                //素材地址和封面都可用才算可用
                val urlAndCoverCountDownLatch = CountDownLatch(2)
                val urlAvailable: Ref.BooleanRef = Ref.BooleanRef()
                val coverAvailable: Ref.BooleanRef = Ref.BooleanRef()
                ImageLoaderUtil.isUrlCanUse(
                    item.materialUrl,
                    UrlAvailableCallback(urlAvailable, urlAndCoverCountDownLatch)
                )
                ImageLoaderUtil.isUrlCanUse(
                    item.coverUrl,
                    CoverAvailableCallback(coverAvailable, urlAndCoverCountDownLatch)
                )
                // The timed await's result is ignored: on timeout the flags are read as they
                // stand, both starting false.
                try {
                    urlAndCoverCountDownLatch.await(1L, TimeUnit.SECONDS)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Example: URL usable but cover unusable or not answered within one second, so the
                // item is not collected.
                if (urlAvailable.element && coverAvailable.element) {
                    success.invoke(item)
                }
                // Counted down whatever the outcome, so the batch await in ResponseOnSubscribe
                // ends once every item has settled.
                countDownLatch.countDown()
                subscriber.onCompleted()
            })
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<MaterialMediaItem?>() {
                    override fun onCompleted() {}
                    override fun onError(e: Throwable) {}
                    override fun onNext(t: MaterialMediaItem?) {}
                })
        }
    }

    /**
     * Runs on the main thread after the last request of a search or page, and re-enables the
     * load-more that the listener switched off.
     */
    private fun handleRequestComplete(typeFilterSearch: Boolean, loadEnd: Boolean) {
        mSearchResultHandler.post {
            findViewById<RecyclerView>(R.id.video_create_net_material_recycler_view).visibility = View.VISIBLE
            mVideoCreateMediaAdapter.loadMoreModule.isEnableLoadMore = true
            mVideoCreateMediaAdapter.loadMoreModule.loadMoreComplete()
            // typeFilterSearch is true in every shown call, so the branch follows loadEnd: a
            // non-empty page leaves further pages loadable, while an empty one ends loading and
            // shows a toast if nothing is shown at all.
            if (typeFilterSearch && !loadEnd) {
                mVideoCreateMediaAdapter.loadMoreModule.loadMoreComplete()
            } else {
                mVideoCreateMediaAdapter.loadMoreModule.loadMoreEnd()
                if (loadEnd && mVideoCreateMediaAdapter.data.isEmpty()) {
                    ToastUtil.showToast(getContext().getString(R.string.search_empty_text))
                }
            }
            // The "no results" container is shown only while the adapter holds no items.
            findViewById<FrameLayout>(R.id.search_failed_container).run {
                visibility = if (mVideoCreateMediaAdapter.data.isEmpty()) {
                    findViewById<TextView>(R.id.search_no_failed_content_title).text = "暂无搜索结果"
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    /**
     * Only records the keyword as mInputKeyword; the type is not touched here.
     */
    private fun changeSearchType(keyword: String) {
        mInputKeyword = keyword
    }

    /**
     * Moves the check marker to the tab for the given type; an already-marked tab is left as is.
     */
    private fun setSearchTypeStatus(
        mediaSearchType: MediaSearchType
    ) {
        // Recommend types map to the same tab as their search type, and the Gif and All types fall
        // through to the "all" tab.
        when (mediaSearchType) {
            MediaSearchType.ImageSearch, MediaSearchType.ImageRecommend -> {
                findViewById<TextView>(R.id.photo_search)
            }
            MediaSearchType.VideoSearch, MediaSearchType.VideoRecommend -> {
                findViewById<TextView>(R.id.video_search)
            }
            else -> {
                findViewById<TextView>(R.id.all_search)
            }
        }.also { view ->
            if (view.id != mLastTypeCheckedTextView.id) {
                // The old tab loses its drawable, by swapping to a transparent one, and its
                // selection before the new tab gains them, so at most one tab shows the marker.
                mLastTypeCheckedTextView.run {
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.transparent_color, 0, 0, 0)
                    compoundDrawablePadding = 1.dp()
                    isSelected = false
                }
                mLastTypeCheckedTextView = view.apply {
                    isSelected = true
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.
                    shape_video_create_net_keyword_type_check_single, 0, 0, 0)
                    compoundDrawablePadding = 1.dp()
                }
            }
        }
    }

    /**
     * Ids other than the three tabs fall back to AllSearch.
     */
    private fun getMediaSearchType(textView: TextView): MediaSearchType {
        return when (textView.id) {
            R.id.photo_search -> MediaSearchType.ImageSearch
            R.id.video_search -> MediaSearchType.VideoSearch
            R.id.all_search -> MediaSearchType.AllSearch
            else -> MediaSearchType.AllSearch
        }
    }

    //搜索结果素材去重
    private fun covert(materialList: List<MaterialMediaItem>): MutableList<MaterialMediaItem> {
        // An empty page yields a new empty list, which the observer reads as "nothing new".
        if (materialList.isEmpty()) return mutableListOf()
        // First removes repeats within the page, keeping the first item for each materialId hash,
        // then removes items already shown. Example: page [A, B, A] with A shown gives [B]. The
        // check repeats on the main thread because the adapter may have grown since the io-thread
        // filter ran.
        return filterDuplicate(materialList.distinctBy { item ->
            item.materialId.hashCode()
        }).toMutableList()
    }

    /**
     * Returns the UI to its starting look: empty adapter, placeholder text, hidden clear button,
     * keyword grid shown and results list hidden. The keyword fields are not reset here.
     */
    fun clear() {
        KeyboardUtil.hideKeyboard(this)
        mVideoCreateMediaAdapter.setList(listOf())
        findViewById<ImageView>(R.id.search_text_clear_keyword)
            .visibility = View.GONE
        findViewById<TextView>(R.id.search_text).text =
            "搜索并添加素材"
        findViewById<RecyclerView>(R.id.video_create_keywords_recycler_view).visibility =
            View.VISIBLE
        findViewById<RecyclerView>(R.id.video_create_net_material_recycler_view).visibility =
            View.GONE
    }

    /**
     * Opens the search input window.
     */
    inner class SearchClickListener(val netView: VideoCreateNetMaterialView) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(MediaSearchInputVisibleEvent(false))
            // The window is opened through a runnable posted with a 10 ms delay on the search
            // container, not directly inside the click.
            netView.findViewById<LinearLayout>(R.id.video_create_search_container)
                .postDelayed(SearchShowRunnable(this), 10)
        }
    }

    /**
     * Opens MediaSearchInputWindow prefilled with mInputKeyword, anchored to views found in the
     * hosting page, and forwards its other callbacks unchanged to mSearchListener.
     */
    inner class SearchShowRunnable(private val clickListener: SearchClickListener): Runnable {
        override fun run() {
            MediaSearchInputWindow.show(
                clickListener.netView.mInputKeyword,
                CommonUtil.scanForActivity(clickListener.netView.getContext()),
                clickListener.netView.mPageInstance.findViewById<View>(R.id.button_next),
                clickListener.netView.mPageInstance.findViewById<View>(R.id.video_create_input_view),
                object : MediaSearchInputWindow.InputActionListener {
                    override fun doSearch(inputResult: String) {
                        // Blank input only shows a toast, and the listener is not notified.
                        if (inputResult.isBlank()) {
                            ToastUtil.showToast("请输入搜索内容")
                            return
                        }
                        // Called for every non-blank input, even one that matches the current
                        // keyword and so starts no search.
                        clickListener.netView.mSearchListener?.doSearch()
                        // Only a new keyword shows the clear button, resets the type to "all" and
                        // searches; re-entering the same keyword leaves the current tab and
                        // results as they are.
                        if (clickListener.netView.mInputKeyword != inputResult) {
                            clickListener.netView.changeSearchType(inputResult)
                            val view = clickListener.netView.findViewById<TextView>(R.id.search_text)
                            view.text = inputResult
                            val view1 = clickListener.netView.findViewById<ImageView>(R.id.search_text_clear_keyword)
                            view1.visibility = View.VISIBLE
                            clickListener.netView.mMediaSearchType = MediaSearchType.AllSearch
                            clickListener.netView.setSearchTypeStatus(MediaSearchType.AllSearch)
                            clickListener.netView.search(
                                inputResult
                            )
                        }
                    }

                    override fun onEmpty() {
                        clickListener.netView.mSearchListener?.onEmpty()
                    }

                    override fun onPrepare() {
                        clickListener.netView.mSearchListener?.onPrepare()
                    }

                    override fun onPreviewButtonClick() {
                        clickListener.netView.mSearchListener?.onPreviewButtonClick()
                    }

                    override fun onEditorClick() {
                        clickListener.netView.mSearchListener?.onEditorClick()
                    }
                }
            )
        }
    }

    /**
     * Hands the next-step button to the listener.
     */
    inner class NextStepClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            mSearchListener?.next()
        }
    }

    /**
     * Only shows the search_failed_content_title string as a toast.
     */
    inner class ExpandClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ToastUtil.showToast(getContext().getString(R.string.search_failed_content_title))
        }
    }

    /**
     * Hides the keyword grid and keyword container and shows the filter container.
     */
    inner class CollapseClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            findViewById<RecyclerView>(R.id.video_create_keywords_recycler_view).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.video_create_net_material_media_search_keyword_container).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.video_create_net_material_media_search_keyword_filter_container).visibility =
                View.VISIBLE
        }
    }

    /**
     * desc appears only in log messages.
     */
    enum class MediaSearchType(val desc: String) {
        AllSearch("全部搜索"),
        AllRecommend("全部推荐"),
        ImageSearch("图片搜索"),
        ImageRecommend("图片推荐"),
        GifSearch("动图搜索"),
        GifRecommend("动图推荐"),
        VideoSearch("视频搜索"),
        VideoRecommend("视频推荐"),
    }
    /**
     * Attached only to the three tab TextViews, which keeps the cast on click valid.
     */
    private inner class FilterMediaSearchTypeOnClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val type = getMediaSearchType(v as TextView)
            // Clicking the tab that is already active does nothing.
            if (mMediaSearchType != type) {
                mMediaSearchType = type//切换搜索类型
                mVideoCreateMediaAdapter.setList(listOf())
                setSearchTypeStatus(type)
                // Re-runs the last searched keyword, mSearchKeyword, not mInputKeyword, under the
                // new type.
                search(mSearchKeyword, searchMediaSearchType = type)
            }
        }
    }

    /**
     * Resets the panel through clear.
     */
    inner class Clear2DefaultKeyWordClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            clear()
            // Emptied after clear so the next input window opens blank and any typed keyword
            // counts as new.
            mInputKeyword = ""
        }
    }

    //一次搜索请求的结果处理
    private inner class ResponseSubscriber(
        val netView: VideoCreateNetMaterialView,
        val type: MediaSearchType,
        val loadMore: Boolean,
        val typeFilterSearch: Boolean,
        val emptyRetryCount: Int,
        // Items past the adapter's end that earlier empty pages of this search already fetched.
        val skip: Int,
    ) {

        var pageNum = 0
        /**
         * Starts true and is overwritten once the observer knows whether the page added anything.
         */
        val loadEnd = Ref.BooleanRef().apply { element = true }
        /**
         * Captured on the thread that built the subscriber; used both as the query keyword and in
         * the staleness check against the view's current mSearchKeyword.
         */
        val searchKeyWorld: String = mSearchKeyword
        /**
         * Captured type, compared with the view's mMediaSearchType before the page is shown.
         */
        val searchMediaSearchType: MediaSearchType = mMediaSearchType

        //去重、可用性处理
        fun responseOnNext(results: List<MaterialMediaItem>) {
            // Moves filtering and availability checks onto the io scheduler, leaving the request
            // thread free for the next posted request.
            Observable.create(ResponseOnSubscribe(this, results))
                .subscribeOn(Schedulers.io())
                .subscribe(ResponseObserver(this))
        }
    }

    /**
     * Success callback for one batch; each usable item is posted to the batch's handler thread and
     * appended from there.
     */
    private class AvailableItemCollector(
        private val parent: ResponseOnSubscribe,
        private val countDownLatch: CountDownLatch,
        private val curHandler: Handler,
        val availableMaterials: CopyOnWriteArrayList<MaterialMediaItem>,
    ) : ((MaterialMediaItem) -> Unit) {
        override fun invoke(availableItem: MaterialMediaItem) {
            curHandler.post(
                AddAvailableItemRunnable(
                    this,
                    availableItem
                )
            )
        }
    }

    private class AddAvailableItemRunnable(
        private val collector: AvailableItemCollector,
        private val availableItem: MaterialMediaItem,
    ) :
        Runnable {
        override fun run() {
            // Appends to the batch's CopyOnWriteArrayList on the batch handler thread.
            availableItem.let { item -> collector.availableMaterials.add(item) }
        }
    }

    private class ResponseOnSubscribe(
        private val responseSubscriber: VideoCreateNetMaterialView.ResponseSubscriber,
        private val results: List<MaterialMediaItem>
    ) : Observable.OnSubscribe<List<MaterialMediaItem>> {
        /**
         * Runs on an io thread and blocks there until every item of the page has been checked.
         */
        override fun call(subscriber: Subscriber<in List<MaterialMediaItem>>) {
            val availableMaterials = CopyOnWriteArrayList<MaterialMediaItem>()
            // An empty response is emitted as an empty list at once, without the staleness check.
            if (results.isEmpty()) {
                subscriber.onNext(availableMaterials)
                return
            }
            val filteredMedia = responseSubscriber.netView.filterDuplicate(results)
            // A fresh handler thread per batch serialises the collector's appends and is quit once
            // the batch is done.
            val handlerThread = HandlerThread("MaterialMediaItem-materialAvailable")
            handlerThread.start()
            val curHandler: Handler = Handler(handlerThread.looper)
            // Sized to the items left after filtering; each item counts it down exactly once, and
            // with zero items await returns at once and an empty list is emitted.
            val countDownLatch = CountDownLatch(filteredMedia.size)
            val now = System.currentTimeMillis()
            filteredMedia.forEach { item ->
                responseSubscriber.netView.asyncMaterialAvailable(
                    item,
                    countDownLatch,
                    AvailableItemCollector(
                        this,
                        countDownLatch,
                        curHandler,
                        availableMaterials
                    )
                )
            }
            // No timeout here; the wait ends only when every item's check has counted down.
            countDownLatch.await()
            val costTime = System.currentTimeMillis() - now
            Log.e("search","搜索 = ${responseSubscriber.netView.mSearchKeyword} , type = ${responseSubscriber.type.desc} , pageNum = ${responseSubscriber.pageNum} , loadmore = ${responseSubscriber.loadMore} , costTime = $costTime")
            // Emits only if the keyword and type captured by the subscriber are still current;
            // otherwise nothing is emitted, so neither the retry nor handleRequestComplete runs
            // for this response.
            if (responseSubscriber.searchKeyWorld == responseSubscriber.netView.mSearchKeyword && responseSubscriber.searchMediaSearchType == responseSubscriber.netView.mMediaSearchType) {
                subscriber.onNext(availableMaterials)
            }
            // quitSafely lets appends already due in the queue run before the looper stops.
            handlerThread.quitSafely()
        }
    }

    /**
     * Converts dp to pixels using the display density, truncating toward zero; 12 at density 2.5
     * gives 30.
     */
    private fun Int.dp() =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            toFloat(),
            context.resources.displayMetrics
        ).toInt()

    /**
     * Receives a finished page and applies it on the main thread.
     */
    private class ResponseObserver(
        private val responseSubscriber: ResponseSubscriber
    ) : Observer<List<MaterialMediaItem>> {
        override fun onCompleted() {
        }

        override fun onError(e: Throwable) {
            // Errors are only logged; the load-more state is left as it is.
            Log.e(responseSubscriber.netView.TAG,"onError = ${e.message}")
            e.printStackTrace()
        }

        override fun onNext(t: List<MaterialMediaItem>) {
            responseSubscriber.netView.mSearchResultHandler.post(Runnable {
                val view = responseSubscriber.netView.findViewById<RecyclerView>(R.id.video_create_net_material_recycler_view)
                view.visibility = View.VISIBLE
                responseSubscriber.netView.mVideoCreateMediaAdapter.loadMoreModule.loadMoreComplete()
                // Runs on the main thread, where the adapter may already hold items from an
                // overlapping response.
                val showList: List<MaterialMediaItem> = responseSubscriber.netView.covert(t)
                responseSubscriber.netView.mVideoCreateMediaAdapter.addData(showList)
                // True when the page added nothing after both de-duplication passes.
                responseSubscriber.loadEnd.element = showList.isEmpty()
                // An empty page after de-duplication triggers a request for the page after it with
                // one fewer retry left. The default of 2 allows at most three requests before
                // handleRequestComplete runs.
                if (responseSubscriber.loadEnd.element && responseSubscriber.emptyRetryCount > 0) {
                    var count: Int = responseSubscriber.emptyRetryCount
                    --count
                    // Each retry moves 20 further while the adapter size stays unchanged. Example:
                    // with 40 items shown, offsets 40, 60 and 80 are tried, with retry counts 2, 1
                    // and 0, and the third result goes to handleRequestComplete whatever it holds.
                    responseSubscriber.netView.doRequest(
                        responseSubscriber.type,
                        responseSubscriber.loadMore,
                        responseSubscriber.typeFilterSearch,
                        count, responseSubscriber.skip + 20
                    )
                } else {
                    // Any non-empty page, or the last allowed empty one, ends the request chain
                    // here.
                    responseSubscriber.netView.handleRequestComplete(
                        responseSubscriber.typeFilterSearch,
                        responseSubscriber.loadEnd.element
                    )
                }
            })
        }
    }

    /**
     * Used when an item has no cover; reports a usable URL and then counts down the batch latch.
     */
    private class DouyinMaterialAvailableCallback(
        private val success: (MaterialMediaItem) -> Unit,
        private val item: MaterialMediaItem,
        private val countDownLatch: CountDownLatch,
    ) : ((Boolean) -> Unit) {
        override fun invoke(available: Boolean) {
            if (available) {
                success.invoke(item)
            }
            countDownLatch.countDown()
        }
    }

    /**
     * Same behaviour as the callback above.
     */
    private class DefaultMaterialAvailableCallback(
        private val success: (MaterialMediaItem) -> Unit,
        private val item: MaterialMediaItem,
        private val countDownLatch: CountDownLatch,
    ) : ((Boolean) -> Unit) {
        override fun invoke(available: Boolean) {
            if (available) {
                success.invoke(item)
            }
            countDownLatch.countDown()
        }
    }

    /**
     * Records the URL check and counts down the two-count latch; if it answers after the
     * one-second wait, the value arrives too late to be read.
     */
    private class UrlAvailableCallback(
        private val urlAvailable: Ref.BooleanRef,
        private val urlAndCoverCountDownLatch: CountDownLatch,
    ) : ((Boolean) -> Unit) {
        override fun invoke(available: Boolean) {
            urlAvailable.element = available
            urlAndCoverCountDownLatch.countDown()
        }
    }

    /**
     * Same as UrlAvailableCallback, but for the cover check.
     */
    private class CoverAvailableCallback(
        private val coverAvailable: Ref.BooleanRef,
        private val urlAndCoverCountDownLatch: CountDownLatch
    ) :
        ((Boolean) -> Unit) {
        override fun invoke(available: Boolean) {
            coverAvailable.element = available
            urlAndCoverCountDownLatch.countDown()
        }
    }

    /**
     * Host callbacks: doSearch fires for every accepted search, whether from the grid or the input
     * window; next comes from the next button; the rest are forwarded from the input window.
     */
    interface INetSourceSearchListener {
        fun doSearch()

        fun onEmpty()

        fun onPrepare()

        fun onPreviewButtonClick()

        fun onEditorClick()

        fun next()
    }
}
