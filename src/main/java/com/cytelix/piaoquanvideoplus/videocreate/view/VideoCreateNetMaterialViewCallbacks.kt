/*
 * Listener and callback classes for VideoCreateNetMaterialView, working on its fields directly.
 * SearchContainerClickListener opens the keyword window and starts an all-types search.
 * ResponseSubscriber picks one kind of results from a response and checks each item on a worker
 * thread; one latch count per item is released by the availability callbacks. It then posts the
 * page to the view's result handler. HeadRequestCallback turns an OkHttp answer into the Boolean
 * those callbacks take. A shared Ref.BooleanRef makes sure a request chain completes only once.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.MediaSearchResult
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/*
 * The listeners and callbacks VideoCreateNetMaterialView (the .2 version) names, carried over from
 * the nested classes of its older version.
 */

/** Opens the keyword input; a new keyword searches all kinds. */
class SearchContainerClickListener(private val netView: VideoCreateNetMaterialView) : View.OnClickListener {
    override fun onClick(v: View?) {
        MediaSearchInputWindow.show(
            netView.mInputKeyword,
            CommonUtil.scanForActivity(netView.context),
            netView.mPageInstance.findViewById<View>(R.id.button_next),
            netView.mPageInstance.findViewById<View>(R.id.video_create_input_view),
            object : MediaSearchInputWindow.InputActionListener {
                override fun doSearch(inputResult: String) {
                    // A blank keyword shows a toast and returns before any listener is notified.
                    if (inputResult.isBlank()) {
                        ToastUtil.showToast("请输入搜索内容")
                        return
                    }
                    // The listener is told about every non-blank search, even a repeat of the
                    // current keyword.
                    netView.mSearchListener?.doSearch()
                    // The same keyword as the current input only notifies the listener.
                    if (netView.mInputKeyword != inputResult) {
                        netView.mInputKeyword = inputResult
                        netView.findViewById<TextView>(R.id.search_text).text = inputResult
                        netView.findViewById<ImageView>(R.id.search_text_clear_keyword).visibility = View.VISIBLE
                        // The type is reset to AllSearch before searching, so a new keyword always
                        // starts over all kinds.
                        netView.setSearchTypeStatus(VideoCreateNetMaterialView.MediaSearchType.AllSearch)
                        netView.search(inputResult)
                    }
                }

                override fun onEmpty() {
                    netView.mSearchListener?.onEmpty()
                }

                override fun onPrepare() {
                    netView.mSearchListener?.onPrepare()
                }

                override fun onPreviewButtonClick() {
                    netView.mSearchListener?.onPreviewButtonClick()
                }

                override fun onEditorClick() {
                    netView.mSearchListener?.onEditorClick()
                }
            })
    }
}

/**
 * One search or recommend page of one kind. The results are converted, de-duplicated and checked
 * for reachability off the main thread; they reach the list only if the keyword and type this
 * request was made with are still the view's. An empty page retries (emptyRetryCount times).
 */
class ResponseSubscriber(
    private val netView: VideoCreateNetMaterialView,
    private val type: VideoCreateNetMaterialView.MediaSearchType,
    private val pageNum: Int,
    private val loadMore: Boolean,
    private val searchKeyword: String,
    private val searchMediaSearchType: VideoCreateNetMaterialView.MediaSearchType,
    private val complete: Ref.BooleanRef,
    private val emptyRetryCount: Int,
    private val typeFilterSearch: Boolean
) : BaseResponseSubscriber<MediaSearchResult>() {

    override fun responseOnNext(t: MediaSearchResult) {
        // Search and recommend types of one kind read the same list, e.g. GifRecommend reads
        // gifResult. Any other type concatenates images, gifs and videos in that order.
        val results = when (type) {
            VideoCreateNetMaterialView.MediaSearchType.ImageSearch, VideoCreateNetMaterialView.MediaSearchType.ImageRecommend -> t.imageResult
            VideoCreateNetMaterialView.MediaSearchType.GifSearch, VideoCreateNetMaterialView.MediaSearchType.GifRecommend -> t.gifResult
            VideoCreateNetMaterialView.MediaSearchType.VideoSearch, VideoCreateNetMaterialView.MediaSearchType.VideoRecommend -> t.videoResult
            else -> t.imageResult + t.gifResult + t.videoResult
        }
        // Runs on a new thread because checkAvailable blocks until every item has been checked. A
        // null list is treated as empty.
        thread { deliver(checkAvailable(results ?: listOf())) }
    }

    override fun responseOnError(message: String?) {
        super.responseOnError(message)
        // Errors finish the request as load-ended, on the same handler that delivers results.
        netView.mSearchResultHandler.post { finish(true) }
    }

    private fun checkAvailable(results: List<MaterialMediaItem>): List<MaterialMediaItem> {
        // A thread-safe list, because additions happen on the handler thread while this thread
        // returns it.
        val available = CopyOnWriteArrayList<MaterialMediaItem>()
        // An empty page returns at once without starting a thread.
        if (results.isEmpty()) return available
        val filtered = netView.filterDuplicate(results.toMutableList())
        val handlerThread = HandlerThread("MaterialMediaItem-materialAvailable")
        handlerThread.start()
        val handler = Handler(handlerThread.looper)
        // One count per item: every callback must count down exactly once, whether or not the item
        // is kept.
        val latch = CountDownLatch(filtered.size)
        filtered.forEach { item ->
            netView.asyncMaterialAvailable(item, latch) { ok -> handler.post { available.add(ok) } }
        }
        // This returns once every item has answered, but the adds they posted may still be queued.
        latch.await()
        // Runs the pending additions before the thread ends.
        val done = CountDownLatch(1)
        handler.post { done.countDown() }
        done.await()
        // quitSafely runs only after the marker above, so no add is lost.
        handlerThread.quitSafely()
        Log.e("search", "搜索 = $searchKeyword , type = ${type.desc} , pageNum = $pageNum , loadmore = $loadMore , available = ${available.size}")
        return available
    }

    /**
     * The page is applied on the result handler thread.
     */
    private fun deliver(items: List<MaterialMediaItem>) {
        netView.mSearchResultHandler.post {
            // A page whose keyword or type is no longer the view's is dropped: nothing is added
            // and finish is not called.
            if (searchKeyword != netView.mSearchKeyword || searchMediaSearchType != netView.mMediaSearchType) {
                return@post
            }
            netView.findViewById<RecyclerView>(R.id.video_create_net_material_recycler_view).visibility = View.VISIBLE
            // Ends the adapter's load-more state before the new items are appended.
            netView.mVideoCreateMediaAdapter.loadMoreModule.loadMoreComplete()
            val showList = netView.covert(items.toMutableList())
            netView.mVideoCreateMediaAdapter.addData(showList)
            // Worked example: emptyRetryCount 2 allows two more requests, with 1 and then 0. A
            // third empty page finishes with loadEnd true.
            if (showList.isEmpty() && emptyRetryCount > 0) {
                netView.doRequest(type, loadMore, typeFilterSearch, emptyRetryCount - 1)
            } else {
                finish(showList.isEmpty())
            }
        }
    }

    /**
     * The first call wins: once the shared flag is set, handleRequestComplete is not called again
     * for the same flag.
     */
    private fun finish(loadEnd: Boolean) {
        if (complete.element) return
        complete.element = true
        netView.handleRequestComplete(typeFilterSearch, loadEnd)
    }
}

/** An image or gif is kept when its url answers. */
class ImageGifAvailableCallback(
    private val success: (MaterialMediaItem) -> Unit,
    private val item: MaterialMediaItem,
    private val countDownLatch: CountDownLatch
) : (Boolean) -> Unit {
    /**
     * The latch is counted down on both outcomes; success receives the item only when it answered.
     */
    override fun invoke(available: Boolean) {
        if (available) success.invoke(item)
        countDownLatch.countDown()
    }
}

/** An outside-channel video is kept when its cover answers. */
class DouyinAvailableCallback(
    private val success: (MaterialMediaItem) -> Unit,
    private val item: MaterialMediaItem,
    private val countDownLatch: CountDownLatch
) : (Boolean) -> Unit {
    /**
     * Same contract as ImageGifAvailableCallback: one count down per call, and the item goes to
     * success only when available.
     */
    override fun invoke(available: Boolean) {
        if (available) success.invoke(item)
        countDownLatch.countDown()
    }
}

/** Records whether the cover answered (the flag the caller tests before keeping the video). */
class CoverHeadCallback(private val coverResult: Ref.BooleanRef, private val countDownLatch: CountDownLatch) : (Boolean) -> Unit {
    /**
     * The flag is written before the count down, so a reader that has awaited the latch sees the
     * result.
     */
    override fun invoke(available: Boolean) {
        coverResult.element = available
        countDownLatch.countDown()
    }
}

/** Records whether the video url answered. */
class UrlHeadCallback(private val urlResult: Ref.BooleanRef, private val countDownLatch: CountDownLatch) : (Boolean) -> Unit {
    /**
     * As with the cover check, the result is stored first, then the latch is released.
     */
    override fun invoke(available: Boolean) {
        urlResult.element = available
        countDownLatch.countDown()
    }
}

/** A HEAD answer: 2xx is available, anything else (or no answer) is not. */
class HeadRequestCallback(private val result: (Boolean) -> Unit) : Callback {
    /**
     * A network failure counts as unavailable, so the waiting latch is still released.
     */
    override fun onFailure(call: Call, e: IOException) {
        result.invoke(false)
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response body. isSuccessful is true for codes 200 to 299.
        response.use { result.invoke(it.isSuccessful) }
    }
}
