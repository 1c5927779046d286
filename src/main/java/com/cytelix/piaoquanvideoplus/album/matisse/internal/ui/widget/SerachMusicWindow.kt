/*
 * A bottom popup that lets the user search music by text or browse a tag's rhythm-music list,
 * preview a track, and pass a chosen item back to the caller. The companion's show() stores the
 * tag, the listener and the window in static fields, and onCreate reads them to load the first
 * page and wire up the list, load-more and the search box. Typing is routed through mHandler with
 * a delay, so only the last pending query runs, and mCurrentSerachContent decides whether
 * load-more pages the search or the tag list. Playback goes through playMusic, which gives each
 * new AudioPlayer the same handler; that handler's codes 2 and 3 then seek to the rhythm start or
 * loop the track back to it.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.cytelix.core.player.AudioPlayer
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.NavigationBarUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.layoutmanager.CenterLayoutManager
import com.cytelix.piaoquanvideoplus.videocreate.adapter.AudioMarkContentAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.Status
import com.cytelix.piaoquanvideoplus.videocreate.mvp.m.AudioMarkContentModel
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import com.cytelix.piaoquanvideoplus.view.SerachView
import com.cytelix.piaoquanvideoplus.view.popwindow.BaseBottomPopupView
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout

class SerachMusicWindow(context: Context) : BaseBottomPopupView(context), OnLoadMoreListener {

    /**
     * Holds only the subscription made in serachData2CardPointData; paging requests use the
     * model's own RxManager, which each refresh resets.
     */
    val mRxManager = RxManager()

    private var mModel: AudioMarkContentModel? = AudioMarkContentModel()

    var mAdapter: AudioMarkContentAdapter? = null

    /**
     * Reset to 1 by every refresh and sent with each page request, together with the page size of
     * 20.
     */
    var mPageNum = 1
    private var mPageSize = 20

    private var mAudioPlayer: AudioPlayer? = null
    /**
     * The handler divides both bounds by 1000 before comparing or seeking, so it works in whole
     * seconds; for example, a start of 12500 ms seeks to 12.
     */
    private var mSuggestRhythmStart: Long = 0 //卡点播放开始时间 单位为毫秒
    private var mSuggestRhythmEnd: Long = 0 //卡点播放结束时间 单位为毫秒

    /**
     * onItemSelected is the only member the caller must implement; cancel runs when the close icon
     * is tapped, and onDismiss runs after every dismissal.
     */
    interface OnSelectedListener {

        fun onItemSelected(item: IBaseModelEntity): Unit

        fun onDismiss() {}

        fun cancel() {

        }
    }


    companion object {
        /**
         * These are static, so each call to show() overwrites the tag, listener and window left by
         * the previous call. show() must assign them before the new window's onCreate reads
         * sHotData.
         */
        private var sHotData: Tag? = null

        internal var sListener: OnSelectedListener? = null

        internal var sWindow: SerachMusicWindow? = null

        /**
         * Builds a draggable popup with a shadow that closes on an outside touch and does not move
         * up with the keyboard, then returns the shown view.
         */
        fun show(context: Context, hot: Tag, listener: OnSelectedListener? = null): BasePopupView {
            sListener = listener
            sHotData = hot
            sWindow = SerachMusicWindow(context)
            val popupView = XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(true)
                .enableDrag(true)
                .dismissOnTouchOutside(true)
                .asCustom(sWindow).show()
            return popupView
        }

        /**
         * Makes the loading bar visible, dismisses the current window and drops the static
         * reference; it does nothing if no window is held.
         */
        fun dis() {
            sWindow?.findViewById<ProgressBar>(com.bytesflow.musicvideoplus.duoshan.R.id.loading)?.visibility = View.VISIBLE
            sWindow?.dismiss()
            sWindow = null
        }

    }

    /**
     * Search and hot-list messages use codes 1 and 34, which differ from the player's codes 2 and
     * 3, so cancelling one kind never removes the other.
     */
    private var SERACH_WANT = 1
    private var HOT_WANT = 34
    private var mCurrentSerachContent: String = ""
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * window, so every case below runs on that thread.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            val what = msg?.what

            when {
                //具体搜索内容
                what == SERACH_WANT -> {
                    // Only String payloads start a search; serach() always puts the current text
                    // in obj.
                    if (msg?.obj is String) {
                        startSerach(msg?.obj as String)
                    }
                }
                //热门内容搜索
                what == HOT_WANT -> {
                    // An empty query falls back to the tag list with refresh set, which clears the
                    // adapter first.
                    sHotData?.apply {
                        listRhythmMusic(true,
                            this)
                    }
                }
                //播放器初始化完成，设置播放进度
                what == 2 -> {
                    Log.e(TAG, msg!!.what.toString())
                    // Seeks only when the start is at least one second; a start under 1000 ms
                    // leaves playback at the beginning.
                    if (mSuggestRhythmStart / 1000 > 0) {
                        mAudioPlayer?.seekTo((mSuggestRhythmStart / 1000).toInt())
                    }
                }
                //歌曲时长操作操作，超过了剪辑的结束时间，重新重头开始
                what == 3 -> {
                    // arg1 is treated as the playback position in seconds.
                    val currentPosition = msg!!.arg1
                    //当前条目更改为播放状态
                    var playItem: IBaseModelEntity? = null
                    this@SerachMusicWindow.mAdapter?.apply {
                        this.data?.apply {
                            for (item in this) {
                                // The first item still in PREPARE becomes PLAYING once progress
                                // arrives, which starts its playing animation.
                                if (item.itemStatus.status == Status.PREPARE) {
                                    playItem = item
                                    break
                                }
                            }
                        }
                    }
                    playItem?.apply {
                        this.itemStatus.status = Status.PLAYING
                        this@SerachMusicWindow.mAdapter?.notifyDataSetChanged()
                    }

                    // Loops the excerpt. For example, with a start of 10000 and an end of 40000,
                    // position 41 exceeds 40 and seeks back to 10. An end of Long.MAX_VALUE never
                    // triggers the loop, and a start under one second disables it.
                    if (currentPosition > mSuggestRhythmEnd / 1000 && mSuggestRhythmStart / 1000 > 0) {
                        mAudioPlayer?.seekTo((mSuggestRhythmStart / 1000).toInt())
                    }
                    LogUtils.d(TAG,
                        "卡点播放进度：" + currentPosition + " end:" + mSuggestRhythmEnd)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // When a navigation bar exists, the content's top margin is pushed down. If the bar is
        // reported present, its raw height is used; otherwise the height and 12 are each passed
        // through getDp and added.
        var navigationBarExist =
            NavigationBarUtils.isNavigationBarExist(App.get().currentActivity)
        LogUtils.d(TAG, "navigationBarExist=$navigationBarExist")
        if (navigationBarExist) {
            val params = findViewById<RCRelativeLayout>(R.id.rl_content).layoutParams as FrameLayout.LayoutParams

            val toString =
                (if (NavigationBarUtils.hasNavigationBar(App.get().currentActivity)) NavigationBarUtils.getCurrentNavigationBarHeight(
                    App.get().currentActivity
                ) else getDp(NavigationBarUtils.getCurrentNavigationBarHeight(App.get().currentActivity)) +
                    getDp(12)).apply {
                    params.topMargin = this

                }
            Log.d(TAG, "navigationBarExist=" + "height=$toString")
            findViewById<RCRelativeLayout>(R.id.rl_content).layoutParams = params
        }

        // Report event 73 marks the opening of the popup.
        logReport(73)
        mAdapter = AudioMarkContentAdapter(mutableListOf())
        val recyclerView = findViewById<RecyclerView>(R.id.music_serach_list)

        recyclerView?.layoutManager = CenterLayoutManager(context,
            LinearLayoutManager.VERTICAL,
            false)

        recyclerView?.adapter = mAdapter
        // The load-more callback is this window's onLoadMore.
        mAdapter?.loadMoreModule?.loadMoreView = CustomLoadMoreView()
        mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)

        // The first page is the hot tag list; with no tag the list stays empty until the user
        // searches.
        if (sHotData != null) {
            listRhythmMusic(true, sHotData!!)
        }

        mAdapter?.setOnItemClickListener { adapter, view, position ->
            //如果当前歌曲正在播放，点击暂停
            val clickItem = adapter.data[position]
            // Tapping the item that is playing only stops it. Tapping any other item makes it the
            // single selected item and starts playing it.
            if ((clickItem is IBaseModelEntity
                        && clickItem.itemStatus.status == Status.PLAYING)
            ) {
                //移除播放动画
                checkPlayStatusStop()
            } else {
                //切换选择状态

                //判断当前条目之前是否是选择状态，如果是，则清除掉之前的状态
                updateAdapterSelectStatus(adapter as BaseQuickAdapter<IBaseModelEntity, BaseViewHolder>,
                    position)

                playMusic(true, adapter.data[position] as IBaseModelEntity)
                if (clickItem is Music) {
                    logReport(81,
                        extParams = "{\"musicName: \": ${clickItem?.musicName},\"musicId: \": ${clickItem?.musicId}}")
                }
                if (clickItem is VideoChooseMusicBean) {
                    logReport(81,
                        extParams = "{\"musicName: \": ${clickItem?.musicName},\"musicId: \": ${clickItem?.musicId}}")
                }
            }
        }

        mAdapter?.addChildClickViewIds(R.id.select_next)
        // Only Music and VideoChooseMusicBean rows hand themselves back. The popup is dismissed
        // before the listener receives the item.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.select_next -> {
                    if (adapter.data[position] is Music) {
                        dismiss()
                        sListener?.onItemSelected(adapter.data[position] as IBaseModelEntity)
                        logReport(81,
                            extParams = "{\"musicName: \": ${(adapter.data[position] as Music)?.musicName},\"musicId: \": ${(adapter.data[position] as Music)?.musicId}}")
                    }
                    if (adapter.data[position] is VideoChooseMusicBean) {
                        dismiss()
                        sListener?.onItemSelected(adapter.data[position] as IBaseModelEntity)
                        logReport(81,
                            extParams = "{\"musicName: \": ${(adapter.data[position] as VideoChooseMusicBean)?.musicName},\"musicId: \": ${(adapter.data[position] as VideoChooseMusicBean)?.musicId}}")
                    }
                }
            }
        }

        // Any change in scroll state hides the soft keyboard.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView,
                    newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                findViewById<SerachView>(R.id.layout_serach_window).closeInputWindow()
            }
        })

        findViewById<SerachView>(R.id.layout_serach_window).apply {
            setBackIcon(R.mipmap.ic_close_black)
            setBackClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    sListener?.cancel()
                    dismiss()
                }

            })
            setSerachViewHeight(getDp(44))
            setSerachLeftIconGone(true)
            // Pressing enter searches at once, while each edit is searched only after 1.5 s
            // without further changes.
            setInputListener({ inputContent ->
                //完成输入时的回调，即回车时
                serach(false, inputContent)
            }, { changeContent ->
                //输入内容改变时
                serach(true, changeContent)
            })
            //拦截点击，不做处理
            setOnClickListener {
            }
            setSerachViewClickListener(View.OnClickListener {
            })
        }
    }

    /**
     * Fetches rhythm data for a search result by its originType and musicId (an empty string when
     * musicId is null), then reports either the data or an error text through the two callbacks.
     */
    internal fun serachData2CardPointData(videoChooseMusicBean: VideoChooseMusicBean,
            cardPointData: ((RtythmMusicData) -> Unit),
            errorListener: ((String) -> Unit)
    ) {
        //此处调用卡点接口，是为了获取对应的卡点数据
        mRxManager.add(CreateService.getInstance()
            .getRhythmMusicData(videoChooseMusicBean.originType,
                videoChooseMusicBean.musicId ?: "")
            .subscribe(SerachData2CardPointDataSubscriber(cardPointData, errorListener)))
    }

    /**
     * Returns every selected or non-idle item to idle and unselected, then toggles the clicked
     * item. Because the clicked item was already reset, it always ends up selected, for example
     * when the same row is tapped twice. It is left in PREPARE until a progress message marks it
     * PLAYING.
     */
    private fun updateAdapterSelectStatus(adapter: BaseQuickAdapter<IBaseModelEntity, BaseViewHolder>?,
            position: Int
    ) {
        adapter?.apply {
            var filter = this.data.filter { it -> it.itemStatus.select || it.itemStatus.status != Status.IDLE }

            for (item in filter) {
                item?.itemStatus?.select = false
                item?.itemStatus?.status = Status.IDLE
            }
            this.data[position].itemStatus.select = !this.data[position].itemStatus.select
            this.data[position].itemStatus.status = Status.PREPARE
            this.notifyDataSetChanged()
        }
    }

    /**
     * Cancels both pending search messages, so only the latest text is requested. Empty text
     * switches the request to the hot list. Playback stops before the new request is posted with a
     * delay of 1500 ms or none.
     */
    private fun serach(delay: Boolean, inputContent: String) {
        mHandler.removeMessages(SERACH_WANT)
        mHandler.removeMessages(HOT_WANT)
        mCurrentSerachContent = inputContent
        val message = Message.obtain()
        message.what = SERACH_WANT
        if (mCurrentSerachContent.isNullOrEmpty()) {
            message.what = HOT_WANT
        }
        message.obj = mCurrentSerachContent
        checkPlayStatusStop()
        mHandler.sendMessageDelayed(message, if (delay) 1500 else 0)
        logReport(80)
    }

    /**
     * Stops only the first item found in PLAYING or PREPARE, marking it STOP and unselected and
     * releasing the player, then returns true. It returns false and leaves the player alone when
     * nothing is active.
     */
    fun checkPlayStatusStop(): Boolean {
        mAdapter?.data?.apply {
            for ((index: Int, item: IBaseModelEntity) in this.withIndex()) {
                if (mAdapter?.data?.get(index)?.itemStatus?.status == Status.PLAYING
                    || mAdapter?.data?.get(index)?.itemStatus?.status == Status.PREPARE
                ) {
                    (mAdapter?.data?.get(index) as IBaseModelEntity).itemStatus?.status =
                        Status.STOP
                    (mAdapter?.data?.get(index) as IBaseModelEntity).itemStatus?.select = false
                    mAdapter?.notifyDataSetChanged()
                    playMusic(false, item)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Any existing player is stopped and its rhythm bounds cleared, so calling with autoplay false
     * simply stops playback.
     */
    internal fun playMusic(autoplay: Boolean, item: IBaseModelEntity?) {

        if (mAudioPlayer != null) {
            mSuggestRhythmStart = 0
            mSuggestRhythmEnd = 0
            mAudioPlayer?.stop()
            mAudioPlayer = null
        }

        if (!autoplay) {
            return
        }

        var suggestRhythmStart: Long = 0 //卡点播放开始时间 单位为毫秒
        var suggestRhythmEnd: Long = Long.MAX_VALUE //卡点播放结束时间 单位为毫秒
        var path = ""

        // Music supplies the rhythm window, with an end of 0 meaning no limit.
        // VideoChooseMusicBean plays from 0 with no end. Any other type plays an empty path with
        // end 0.
        if (item is Music) {
            suggestRhythmStart =
                item.suggestRhythmStart
            suggestRhythmEnd =
                if (item.suggestRhythmEnd == 0L) Long.MAX_VALUE else (item.suggestRhythmEnd)
            path = item.musicPath ?: ""
        } else if (item is VideoChooseMusicBean) {
            path = item.musicPath ?: ""
        } else {
            suggestRhythmEnd = 0
        }

        // A fresh player is built on every call and shares mHandler, so its callbacks reach the
        // cases above.
        mAudioPlayer = AudioPlayer(context, mHandler)

        mSuggestRhythmStart = suggestRhythmStart
        //如果没有设置结束时间，则取最大值
        mSuggestRhythmEnd = suggestRhythmEnd
        mAudioPlayer?.playUrl(path)
        LogUtils.d(TAG,
            "卡点播放：mSuggestRhythmStart:" + mSuggestRhythmStart
                    + " mSuggestRhythmEnd:" + mSuggestRhythmEnd
                    + " url:" + path)
    }

    fun notifyDataSetChanged() {
        mAdapter?.notifyDataSetChanged()
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * Stops playback and removes every queued search and player message, so no request or seek
     * runs after the popup is gone; the listener is told last.
     */
    override fun doAfterDismiss() {
        super.doAfterDismiss()
        checkPlayStatusStop()

        //移除未处理的消息
        mHandler?.removeMessages(SERACH_WANT)
        mHandler?.removeMessages(HOT_WANT)
        mHandler?.removeMessages(2)
        mHandler?.removeMessages(3)
        sListener?.onDismiss()
    }

    /**
     * A refresh resets the model's subscriptions, so responses to older queries are dropped, then
     * returns to page 1 and shows the loading bar. Load-more keeps the current page number.
     */
    private fun requestSerachData(refresh: Boolean, content: String) {
        LogUtils.d(TAG, "requestSerachData=" + refresh)
        //刷新
        if (refresh) {
            mModel?.mRxManager?.reset()
            mPageNum = 1
            sWindow?.findViewById<ProgressBar>(com.bytesflow.musicvideoplus.duoshan.R.id.loading)?.visibility = View.VISIBLE
        }
        mModel?.musicSearch(content, mPageNum, mPageSize, RequestSerachDataSubscriber(this, refresh))
    }

    /**
     * Same paging rules as search, except that a refresh also empties the adapter. The tag id and
     * parent tag id are sent as Long.
     */
    private fun listRhythmMusic(refresh: Boolean, tag: Tag) {
        LogUtils.d(TAG, "refresh=" + refresh)
        //刷新
        if (refresh) {
            if (mAdapter != null) {
                mAdapter?.setNewInstance(null)
            }
            mModel?.mRxManager?.reset()
            mPageNum = 1

            sWindow?.findViewById<ProgressBar>(com.bytesflow.musicvideoplus.duoshan.R.id.loading)?.visibility = View.VISIBLE
        }
        mModel?.listRhythmMusic(tag.tagId.toLong(),
            mPageNum,
            mPageSize,
            tag.parentTagId.toLong(),
            ListRhythmMusicSubscriber(this, refresh))
    }

    /**
     * For load-more, a non-empty page is appended and marks loading complete, while an empty page
     * ends load-more. Otherwise a non-empty page replaces the whole list. The callback receives
     * true only when the page was empty.
     */
    fun handleAdapterData(loadmore: Boolean, datas: List<IBaseModelEntity>,
            callback: ((isOver: Boolean) -> Unit)
    ) {
        LogUtils.d(TAG,
            "initRecyclerView 1 mAdapter=" + mAdapter)
        setMusicItemType(datas)
        if (loadmore) {
            if (Utils.listNotEmpty(datas)) {
                mAdapter?.addData(datas)
                mAdapter?.loadMoreModule?.loadMoreComplete()
                callback?.invoke(false)
            } else {
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
                callback?.invoke(true)
            }
        } else {
            if (Utils.listNotEmpty(datas)) {
                mAdapter?.setNewInstance(datas as ArrayList<IBaseModelEntity>)
                LogUtils.d(TAG,
                    "initRecyclerView  mAdapter=$mAdapter dataSize=${datas?.size} adapterSize=${mAdapter?.data?.size}")
                callback?.invoke(false)
            } else {
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
                callback?.invoke(true)
            }
        }
    }

    fun getSerachContent(): Tag? {
        return sHotData
    }

    /**
     * Any non-empty text counts as searching, which makes load-more page the search results
     * instead of the tag list.
     */
    fun isSerach(): Boolean {
        return !mCurrentSerachContent.isNullOrEmpty()
    }

    private fun startSerach(obj: String) {
        requestSerachData(true, obj)
    }

    /**
     * Every Music item is given item type 1 before it reaches the adapter, on first pages and on
     * later ones.
     */
    private fun setMusicItemType(datas: List<IBaseModelEntity>?) {
        datas?.apply {
            for (item in datas) {
                if (item is Music) {
                    item.itemType = 1
                }
            }
        }
    }

    /**
     * Without search text and without a tag, this returns without making a request.
     */
    override fun onLoadMore() {
        if (isSerach()) {
            requestSerachData(false, mCurrentSerachContent)
        } else {
            listRhythmMusic(false, getSerachContent() ?: return)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_serach_music_window
    }

}
