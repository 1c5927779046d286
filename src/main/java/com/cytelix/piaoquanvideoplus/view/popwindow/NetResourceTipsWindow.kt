/*
 * Shows a small popup of up to two thumbnail tips (GIF, video or image) for media recommended for
 * a piece of text, and keeps the search pipeline behind it in static companion state. A caller
 * passes text to enqueue(), which posts a message to a background HandlerThread. That handler runs
 * doSerach() on a child thread, getSerachData() filters the response by reachability and type
 * priority, and show() either redraws the live window on the main thread or hands the list to the
 * launcher callback. The callbacks, cancel flag, last enqueued text, LRU cache and single window
 * instance are shared by these steps, and dismiss() cancels pending work and clears the last text
 * so a later enqueue starts fresh. Each window instance draws its list in mediaTips() into a
 * container that its show() override attaches to the activity.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.HorizontalAttachPopupView
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.dp
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.MediaSearchParam
import com.cytelix.piaoquanvideoplus.videocreate.MediaSearchResult
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreateNetMaterialView

import java.util.concurrent.CountDownLatch

import org.jetbrains.anko.backgroundColor

import rx.Subscriber

/**
 * The context must be an Activity: show(), the companion show() and showImage all cast netContext
 * to Activity.
 */
class NetResourceTipsWindow(var netContext: Context) :
    HorizontalAttachPopupView(netContext) {


    companion object {
        private  var mNetResourceTipsWindow: NetResourceTipsWindow? = null
        /**
         * Delay before a search when enqueue() is called with isDelayed, so a quickly following
         * enqueue removes the pending message before it fires.
         */
        private val DELAYED_MS = 1000L
        private var mLauncherCallback :  ((ArrayList<MediaItem>)->Unit)? = null//enqueue result callback
        internal var mClickCallback : (() -> Unit) ? = null//tips click callback
        internal var mCancel = false//run cancel
        internal val TAG: String get() = NetResourceTipsWindow::class.java.simpleName // a getter, no static field: the instance code reads the popup base class's TAG field
        internal var mCountDownLatch: CountDownLatch? = null
        /**
         * Holds the merged gif, video and image lists of the latest accepted response; it is
         * overwritten on every onNext that passes the checks.
         */
        internal var mResults : MutableList<MaterialMediaItem> = mutableListOf<MaterialMediaItem>()
        /**
         * Upper bound on thumbnails picked per search and drawn per window; getSerachData,
         * subLists, findMedias and mediaTips all read it.
         */
        internal var MAX_MEDIA_COUNT = 2
        /**
         * Shared with LruNetResource.mCache; keys are trimmed texts and values are the picked
         * lists, written only when at least one item was picked.
         */
        internal var mLruCache = LruNetResource.mCache
        /**
         * Last trimmed text accepted by enqueue(); repeats of it are ignored, and responses for
         * any other text are dropped in onNext. dismiss() clears it so the same text can be
         * enqueued again.
         */
        private var mLastEnqueueTxtContent = ""

        /**
         * Collects the search subscriptions so that dismiss() can reset them and stop pending
         * responses.
         */
        internal val mRxManager = RxManager()
        private val UPDATE_TXT = 1
        /**
         * The background thread and its handler both stay null until initHandle() and become null
         * again after releaseMessage().
         */
        private var mHandlerThread: HandlerThread?  = null
        private var mHandler: Handler? = null
        fun getMRxManager(): RxManager {
            return mRxManager
        }

        /**
         * Returns false for a null list, or as soon as one URL fails Utils.checkUrlAvailable with
         * 200; an empty list yields true because the loop never runs.
         */
        internal fun urlAvailable(urls: ArrayList<MediaItem>?): Boolean {
            urls?.forEach {
                if(!Utils.checkUrlAvailable(it.url, 200)) {
                    return false
                }
            }
            return if(urls == null) false else true
        }

        /**
         * Builds a new window holding the given items and shows it attached to view; the instance
         * is kept in mNetResourceTipsWindow so later searches can redraw it through the companion
         * show().
         */
        fun launchWindow(context :Context, view: View, urls : ArrayList<MediaItem>) {
            mNetResourceTipsWindow = NetResourceTipsWindow(context)
            mNetResourceTipsWindow?.setImageUrl(urls)
            XPopup.Builder(context)
                    .hasShadowBg(false)
                    .atView(view)
                    .dismissOnTouchOutside(true)
                    .asCustom(mNetResourceTipsWindow)
                    .show()
        }

        /**
         * Order matters: the click callback and subscriptions go first and mCancel is set before
         * the window closes, so a response already in flight is dropped in onNext instead of
         * redrawing. The launcher callback is kept.
         */
        fun dismiss() {
            mClickCallback = null
            mRxManager.reset()
            mCancel = true
            LogUtils.d(TAG, "cancel dismiss :${mCancel}")
            releaseMessage()
            mNetResourceTipsWindow?.dismiss()
            mNetResourceTipsWindow = null
            mLastEnqueueTxtContent = ""
        }
        /**
         * Removes queued searches and stops the thread; nulling both fields makes initHandle()
         * build a fresh thread on the next enqueue, since a quit looper cannot take messages.
         */
        private fun releaseMessage() {
            mHandler?.removeMessages(UPDATE_TXT)
            mHandlerThread?.quit()
            mHandlerThread = null
            mHandler = null
        }
        /**
         * Runs on the HandlerThread and moves the search to another child thread, which leaves the
         * handler thread free for the next message. Returning false lets the Handler's own
         * handleMessage run as well.
         */
        private var mHandlerCallback = object : Handler.Callback{
            override fun handleMessage(msg: Message?): Boolean {
                when(msg?.what){
                    UPDATE_TXT -> {
                        val txt = msg?.obj?.toString()
                        ThreadUtils.runChildThread {
                            txt?.let { doSerach(VideoCreateNetMaterialView.MediaSearchType.AllRecommend, it) }
                        }
                    }
                }
                return false
            }
        }
        /**
         * Example: enqueue("cat ", false, …) trims to "cat". If the cache has nothing for "cat",
         * the current window and pending work are dismissed first; otherwise only the queued
         * messages and the thread are released. In both cases a search for "cat" is then posted at
         * once. With isDelayed true neither release happens, and the search is posted after
         * DELAYED_MS.
         */
        fun enqueue(enTxt: String, isDelayed: Boolean, launchercallback: (ArrayList<MediaItem>) -> Unit, clickCallback: () -> Unit) {
            val tempTxt = enTxt.trim()
            if(mLastEnqueueTxtContent == tempTxt) return
            if(mLruCache[tempTxt.trim()].isNullOrEmpty() and !isDelayed)
                NetResourceTipsWindow.dismiss()
            if(!mLruCache[tempTxt.trim()].isNullOrEmpty() and !isDelayed) {
                releaseMessage()
            }
            mLastEnqueueTxtContent = tempTxt
            mLauncherCallback = launchercallback
            mClickCallback = clickCallback
            // Reset because dismiss() above may have set it, and onNext would otherwise drop the
            // new response.
            mCancel = false
            // Recreates the thread if a release above, or no earlier call, left the handler null.
            initHandle()
            // Drops any search still waiting from an earlier enqueue, so only the newest text is
            // searched.
            mHandler?.removeMessages(UPDATE_TXT)
            LogUtils.d(TAG, "LruCache enqueue tempTxt:=${tempTxt} mCancel=${mCancel} data=${mLruCache[tempTxt.trim()]} isDelayed=${isDelayed}")
            // Both branches post with a delay of DELAYED_MS when isDelayed is true and 0
            // otherwise; the cache contents never skip the search itself.
            if(mLruCache[tempTxt.trim()].isNullOrEmpty().or(isDelayed))
                mHandler?.sendMessageDelayed(mHandler?.obtainMessage(UPDATE_TXT, tempTxt.trim()), if(isDelayed) DELAYED_MS else 0)
            else
                mHandler?.sendMessageDelayed(mHandler?.obtainMessage(UPDATE_TXT, tempTxt.trim()), 0)
        }

        private fun initHandle() {
            if (mHandler == null) {
                mHandlerThread = HandlerThread("update_txt")
                mHandlerThread?.start()
                mHandler = Handler(mHandlerThread?.looper, mHandlerCallback)
            }
        }

        /**
         * A missing current user sends uid -1 and an empty access token. The subscription is added
         * to mRxManager so dismiss() can drop it. Errors are only logged, so a failed search
         * leaves the window as it is.
         */
        internal fun doSerach(type: VideoCreateNetMaterialView.MediaSearchType, txt: String) {
            val responseSubscriber = object : Subscriber<Any?>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                    e?.message?.let { LogUtils.e(TAG, it) }
                }

                override fun onNext(t: Any?) {
                    // mCancel is set by dismiss(), so a response that arrives after dismissal, or
                    // one for a text that is no longer the last enqueued, is dropped.
                    if(mCancel || txt != mLastEnqueueTxtContent) return
                    // A payload that is not a ResponseDataWrapper holding a MediaSearchResult
                    // yields an empty list, which leads to show() being called with nothing to
                    // draw.
                    mResults = ((t as? ResponseDataWrapper<*>)?.t as? MediaSearchResult)?.run { gifResult + videoResult + imageResult }?.toMutableList() ?: mutableListOf()
                    // Results are keyed by the txt argument of doSerach.
                    getSerachData(txt, mResults)
                }
            }
            mRxManager.add(CreateService.getInstance().createMediaRecommend(getCurrentUser()?.uid
                    ?: -1, getCurrentUser()?.accessToken ?: "", MediaSearchParam(txt, 1, 13), type.type, System.currentTimeMillis().toString()).subscribe(responseSubscriber))
        }

        /**
         * Picks at most MAX_MEDIA_COUNT reachable items, GIFs first, then videos, then images.
         * Example: one reachable GIF and two reachable videos give the GIF plus the first video;
         * images are never checked.
         */
        internal fun getSerachData(txt: String, results: List<MaterialMediaItem>) {
            val MEDIA_DATAS = ArrayList<MediaItem>(2)
            val gifDatas = findMedias(results, MediaType.GIF)
            var videoDatas: List<MaterialMediaItem>? = null
            var imageDatas: List<MaterialMediaItem>? = null
            // Videos are checked only when GIFs don't fill the quota, and images only when GIFs
            // and videos together don't, which saves the network checks in findMedias.
            if(gifDatas.size < MAX_MEDIA_COUNT) {
                videoDatas = findMedias(results, MediaType.VIDEO)
                if((gifDatas.size + videoDatas.size) < MAX_MEDIA_COUNT)
                    imageDatas = findMedias(results, MediaType.IMAGE)
            }
            LogUtils.d(TAG, "getSerachData gifDatas=${gifDatas.size} videoDatas=${videoDatas?.size} imageDatas=${imageDatas?.size}")
            if(gifDatas.isNotEmpty()) {
                if(gifDatas.size  > MAX_MEDIA_COUNT) {
                    gifDatas.subList(0, MAX_MEDIA_COUNT).forEach {
                        MEDIA_DATAS.add(MediaItem(it.coverPath, MediaType.GIF))
                    }
                }else {
                    gifDatas.forEach {
                        MEDIA_DATAS.add(MediaItem(it.coverPath, MediaType.GIF))
                    }
                }
            }

            // subLists returns true once the list is full, so images are added only when GIFs and
            // videos left room.
            if(!(subLists(MEDIA_DATAS, videoDatas ?: mutableListOf(), MediaType.VIDEO))) {
                subLists(MEDIA_DATAS, imageDatas ?: mutableListOf(), MediaType.IMAGE)
            }
            if(MEDIA_DATAS.size > 0) {
                // Caching a clone keeps the cached list separate from MEDIA_DATAS, which show()
                // passes on.
                mLruCache.put(txt, MEDIA_DATAS.clone() as ArrayList<MediaItem>?)
                LogUtils.d(TAG, "LruCache in size:=${mLruCache.size()} key:${txt} value=${MEDIA_DATAS}")
            }
            show(MEDIA_DATAS)
        }
        /**
         * Redraws the live window on the main thread when one exists and its activity is not
         * destroyed. Otherwise the list goes to the launcher callback on the calling thread, so
         * the caller can launch a window itself.
         */
        internal fun show(mediaItems: ArrayList<MediaItem>) {
            if(mNetResourceTipsWindow != null && !Utils.isDestroy(mNetResourceTipsWindow?.netContext as Activity?)) {
                ThreadUtils.runMainThread { update(mediaItems) }
            }else {
                mLauncherCallback?.invoke(mediaItems)
            }
        }
        /**
         * Appends items from datas as mediaType, up to the free slots, and reports whether the
         * list is now full. Example: with one GIF already in and two videos, countEnd is 2 - 1 =
         * 1, so only the first video is added and true is returned.
         */
        private fun subLists(MEDIA_DATAS: ArrayList<MediaItem>, datas : List<MaterialMediaItem>,
                                     mediaType: MediaType): Boolean{
            if(MEDIA_DATAS.size == MAX_MEDIA_COUNT)  return true
            if(datas.isNotEmpty()) {
                val countEnd = if(MAX_MEDIA_COUNT - MEDIA_DATAS.size < 0) MAX_MEDIA_COUNT else (MAX_MEDIA_COUNT - MEDIA_DATAS.size)
                if(datas.size > countEnd) {
                    datas.subList(0, countEnd).forEach {
                        MEDIA_DATAS.add(MediaItem(it.coverPath, mediaType))
                    }
                }else {
                    datas.forEach {
                        MEDIA_DATAS.add(MediaItem(it.coverPath, mediaType))
                    }
                }
            }
            return if(MEDIA_DATAS.size == MAX_MEDIA_COUNT) true else false
        }
        /**
         * Filters results by type, then keeps only items whose coverPath passes
         * Utils.checkUrlAvailable with 500, in their original order. Checks stop once
         * MAX_MEDIA_COUNT items have passed, so at most that many are returned; a check that
         * throws counts as a failure. These checks block the calling thread.
         */
        private fun findMedias(results : List<MaterialMediaItem>, type : MediaType) : List<MaterialMediaItem> {
            val datas = ArrayList<MaterialMediaItem>()
            results.let {
                for(item in it) {
                    if(when (type) {
                                MediaType.GIF -> item.isGif()
                                MediaType.IMAGE -> item.isImage()
                                MediaType.VIDEO -> item.isVideo()
                                else -> item.isGif()
                            })
                        datas.add(item)
                }
            }
            var canNetCount = 0
            val result = ArrayList<MaterialMediaItem>()
            for(item in datas) {
                var netResult = false
                if(canNetCount < MAX_MEDIA_COUNT)
                    try {
                        netResult = Utils.checkUrlAvailable(item.coverPath, 500)
                        if(netResult) canNetCount++
                    }catch (e : Throwable) {
                        e.message?.let { LogUtils.e(TAG, it) }
                    }
                if(netResult)
                    result.add(item)
            }
            return result
        }
        /**
         * Rebuilds views, so it must run on the main thread; the companion show() posts it there.
         */
        internal fun update(it: ArrayList<MediaItem>) {
            mNetResourceTipsWindow?.setImageUrl(it)
            mNetResourceTipsWindow?.mediaTips()
        }
    }

    enum class MediaType {
        IMAGE, GIF, VIDEO
    }

    /**
     * url holds the picked item's cover path, which is drawn as the thumbnail.
     */
    data class MediaItem(val url:String, var type: MediaType)


    /**
     * Items to draw; mediaTips() draws at most MAX_MEDIA_COUNT of them, and null counts as empty.
     */
    private var mUrls : ArrayList<MediaItem>? = null

    private fun setImageUrl(urls : ArrayList<MediaItem>?) {
        this.mUrls = urls
    }

    /**
     * Clears the cancel flag so responses for the current text are accepted once the window
     * exists, then draws the items set before showing.
     */
    override fun onCreate() {
        super.onCreate()
        mCancel  = false
        mediaTips()
    }

    /**
     * Attaches the popup into the activity's own R.id.content_net_tips container, and returns at
     * once if the popup already has a parent. The attach is posted to the container; it makes the
     * container visible, detaches this view from any old parent and adds it at 250dp by 62dp,
     * centered vertically, before init().
     */
    override fun show(): BasePopupView {
        return if (parent != null) {
            this
        } else {
            val dialog = context as Activity
            popupInfo.decorView = dialog.findViewById<View>(R.id.content_net_tips) as ViewGroup
            popupInfo.decorView.post {
                popupInfo.decorView.visibility = View.VISIBLE
                parent?.let {
                    (it as ViewGroup).removeView(this@NetResourceTipsWindow)
                }
                LogUtils.d(TAG , "add NetView")
                popupInfo.decorView.addView(this@NetResourceTipsWindow, FrameLayout.LayoutParams(250.dp, 62.dp).also { it.gravity = Gravity.CENTER_VERTICAL })
                init()
            }
            this
        }
    }

    private fun mediaTips(){
        // Example: three items give a count of 2, while an empty or null list gives 0.
        val count = if(mUrls?.size ?: 0 > MAX_MEDIA_COUNT) MAX_MEDIA_COUNT else mUrls?.size ?: 0
        LogUtils.d(TAG, "mUrls=${mUrls}")
        // Old thumbnails are cleared first, so each call fully redraws the row.
        findViewById<LinearLayout>(R.id.ll_image_tips).removeAllViews()
        if(count <= 0) {
            // An empty list closes only this window; the companion state is left as it is.
            dismiss()
            return
        }
        findViewById<LinearLayout>(R.id.ll_content_net_tips)?.setOnClickListener { mClickCallback?.invoke() }
        for(i in 0 until count) {
            LogUtils.d(TAG, "draw ${mUrls!![i]}")
            when(mUrls!![i].type) {
                MediaType.IMAGE-> {
                    val imageView = getImageView(context)
                    // The view is added before its margins are set: addView gives it LinearLayout
                    // params, which setImageOrGifMargin casts, and the child count then tells
                    // whether it is the first thumbnail.
                    findViewById<LinearLayout>(R.id.ll_image_tips).addView(imageView)
                    imageView.setImageOrGifMargin()
                    imageView.showImage(mUrls!![i].url)
                }
                MediaType.GIF -> {
                    val frameLayout = getGifView(context)
                    val layerDrawableImage = frameLayout.getChildAt(0) as ImageView
                    findViewById<LinearLayout>(R.id.ll_image_tips).addView(frameLayout)
                    frameLayout.setImageOrGifMargin()
                    layerDrawableImage.showImage(mUrls!![i].url)
                    LogUtils.d(TAG, "BasePopupView imageView width:${layerDrawableImage.measuredWidth} height:${layerDrawableImage.measuredHeight}")
                }
                MediaType.VIDEO -> {
                    val frameLayout = getVideoView(context)
                    if(frameLayout != null) {
                        val layerDrawableImage = frameLayout.getChildAt(0) as ImageView
                        findViewById<LinearLayout>(R.id.ll_image_tips).addView(frameLayout)
                        // Video tiles keep the default params from addView; only a tile after the
                        // first gets a 10dp start margin.
                        if(findViewById<LinearLayout>(R.id.ll_image_tips).childCount > 1)
                            frameLayout.layoutParams = (frameLayout.layoutParams as LinearLayout.LayoutParams).also { it.marginStart = 10.dp }
                        layerDrawableImage.showImage(mUrls!![i].url)
                    }
                }
            }
        }
    }

    private fun ImageView.showImage(url : String) {
        // Skips loading once the activity is destroyed. Glide loads the image at 50x50 pixels and
        // caches the transformed result on disk.
        if(!(Utils.isDestroy(netContext as Activity))) {
            Glide.with(netContext as Activity)
                    .load(url)
                    .override(50, 50)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .crossFade(500).into(this)
        }
    }
    /**
     * Sizes a tile to 50dp square and gives every tile after the first a 10dp start margin; it
     * reads the current child count, so it must be called after the tile is added.
     */
    private fun View.setImageOrGifMargin() {
        val childCount = this@NetResourceTipsWindow.findViewById<LinearLayout>(R.id.ll_image_tips).childCount
        val layoutParams = (this.layoutParams as LinearLayout.LayoutParams).also {
            it.width = 50.dp
            it.height = 50.dp
        }
        if(childCount > 1)
            layoutParams.also {
                it.marginStart = 10.dp
            }
        this.layoutParams = layoutParams
    }
    private fun getImageView(context: Context): ImageView {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Half alpha applies to every tile image and to the play icon, which is built by this
        // method too.
        imageView.alpha = 0.5f
        return imageView
    }
    private fun getTextView(context: Context) : TextView{
        val textView = TextView(context)
        textView.text = "GIF"
        textView.setTextColor(textView.resources.getColor(R.color.white))
        textView.textSize = 11f
        textView.gravity = Gravity.CENTER
        textView.backgroundColor = Color.parseColor("#8D000000")
        return textView
    }
    /**
     * A 50dp image with a full-width, 15dp GIF label along its bottom; the image must stay child
     * 0, because mediaTips reads it by that index.
     */
    private fun getGifView(context: Context): FrameLayout {
        val frameLayout = FrameLayout(context)
        val imageView = getImageView(context)
        frameLayout.addView(imageView)
        imageView.layoutParams = (imageView.layoutParams as FrameLayout.LayoutParams).also {
            it.width = 50.dp
            it.height = 50.dp
        }
        val textView = getTextView(context)
        frameLayout.addView(textView)
        textView.layoutParams = (textView.layoutParams as FrameLayout.LayoutParams).also {
            it.width = FrameLayout.LayoutParams.MATCH_PARENT
            it.height = 15.dp
            it.gravity = Gravity.BOTTOM
        }
        return frameLayout
    }
    /**
     * A 50dp image as child 0, with a 20dp play icon centered over it.
     */
    private fun getVideoView(context: Context) : FrameLayout? {
        val frameLayout = FrameLayout(context)
        val imageView = getImageView(context)
        frameLayout.addView(imageView)
        imageView.layoutParams = (imageView.layoutParams as FrameLayout.LayoutParams).also {
            it.width = 50.dp
            it.height = 50.dp
        }

        val playView = getImageView(context)
        playView.setImageResource(R.mipmap.play_progress_play)
        frameLayout.addView(playView)
        playView.layoutParams = (playView.layoutParams as FrameLayout.LayoutParams).also {
            it.width = 20.dp
            it.height = 20.dp
            it.gravity = Gravity.CENTER
        }
        return frameLayout
    }

    override fun getImplLayoutId(): Int {
        return R.layout.window_net_resource_tips
    }

    /**
     * Not consuming touches lets them pass to the views under the popup, while the click listener
     * on ll_content_net_tips still receives taps on its own area.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Hides the container that show() made visible; the change is posted to the main thread, where
     * view changes must run.
     */
    override fun dismiss() {
        super.dismiss()
        ThreadUtils.runMainThread{
            popupInfo.decorView.visibility = View.GONE
        }
    }

    /**
     * No-op overrides of base-class hooks; in this class the size and placement come only from the
     * params passed to addView in show().
     */
    override fun applySize(isShowNavBar: Boolean) {
    }

    override fun doAttach() {
    }

    override fun focusAndProcessBackPress() {
    }

    override fun clearFocus() {
        LogUtils.d(TAG, "clearFocus")
    }

    /**
     * A transparent background keeps the popup free of any backdrop beyond its own layout.
     */
    override fun getPopupBackground(): Drawable {
        return  resources.getDrawable(android.R.color.transparent)
    }

    fun onChange() {
        LogUtils.d(TAG, "view layout")
    }
}
