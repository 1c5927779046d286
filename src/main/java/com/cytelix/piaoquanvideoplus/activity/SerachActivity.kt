/*
 * Runs a music search screen: it first lists tracks for the hot tag passed to launch, then
 * switches to keyword results as the user types, and previews a tapped track with an AudioPlayer.
 * Text input is debounced through mHandler, which turns SERACH_WANT and HOT_WANT messages into
 * paged requests on AudioMarkContentModel; the subscribers send pages back through
 * handleAdapterData. The same handler takes the player's events: what 2 and what 3 seek to the
 * track's suggested start and loop inside its suggested range, and what 3 also marks the PREPARE
 * item as PLAYING. Item state (select and status) lives in the adapter's entities, and playMusic,
 * updateAdapterSelectStatus and checkPlayStatusStop keep it in step with the single player.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.player.AudioPlayer
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.SerachMusicWindow
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.layoutmanager.CenterLayoutManager
import com.cytelix.piaoquanvideoplus.videocreate.adapter.AudioMarkContentAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.Status
import com.cytelix.piaoquanvideoplus.videocreate.mvp.m.AudioMarkContentModel
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import com.cytelix.piaoquanvideoplus.view.SerachView
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout

//搜索音乐的页面
class SerachActivity : BaseActivity(), OnLoadMoreListener {
    private val mModel = AudioMarkContentModel()

    /**
     * Static state shared with every instance: launch must set it before the activity starts,
     * otherwise no hot list loads on create and onLoadMore does nothing until the user searches.
     */
    companion object {
        private var sHotData: Tag? = null
        internal var sListener : SerachMusicWindow.OnSelectedListener? = null
        fun launch(
            context: Context,
            tag: Tag,
            listener: SerachMusicWindow.OnSelectedListener?
        ) {
            sHotData = tag
            sListener = listener
            context.startActivity(Intent(context, SerachActivity::class.java))
        }
    }

    /**
     * Suggested loop bounds of the playing track; the handler divides them by 1000 before
     * comparing with progress or seeking, and playMusic zeroes them whenever the player is
     * dropped.
     */
    private var mSuggestRhythmStart: Long = 0
    private var mSuggestRhythmEnd: Long = 0
    private var mAudioPlayer: AudioPlayer? = null

    @JvmField
    var mAdapter: AudioMarkContentAdapter? = null

    /**
     * Page to request next; refresh paths reset it to 1, while load-more requests reuse the
     * current value.
     */
    @JvmField
    var mPageNum: Int = 1
    private var mPageSize = 20
    /**
     * Private message codes; 2 and 3 are literal codes handled below and cleared in onDestroy.
     */
    private var SERACH_WANT = 1
    private var HOT_WANT = 34
    private var mCurrentSerachContent: String = ""

    /**
     * Handles both the debounced search messages and the events of the AudioPlayer built with this
     * handler in playMusic.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SERACH_WANT -> {
                    val obj = msg.obj
                    if (obj is String) {
                        startSerach(obj)
                    }
                }
                // An empty query falls back to reloading the hot tag's first page.
                HOT_WANT -> {
                    if (sHotData != null) {
                        listRhythmMusic(true, sHotData)
                    }
                }
                // Jumps to the suggested start once playback begins, but only when start/1000 is
                // above 0, e.g. start 12500 seeks to 12; a start below 1000 is left alone.
                2 -> {
                    Log.e(TAG, msg.what.toString())
                    if (mSuggestRhythmStart / 1000 > 0) {
                        mAudioPlayer?.seekTo((mSuggestRhythmStart / 1000).toInt())
                    }
                }
                // Treated as a progress tick whose arg1 is the position; the first tick after a
                // tap moves the PREPARE item to PLAYING.
                3 -> {
                    val progres = msg.arg1
                    if (mAdapter != null) {
                        val data = mAdapter!!.data
                        for (item in data) {
                            if (item.itemStatus.status == Status.PREPARE) {
                                item.itemStatus.status = Status.PLAYING
                                mAdapter!!.notifyDataSetChanged()
                                break
                            }
                        }
                    }
                    // Loops the preview: with start 12500 and end 30000, progress 31 exceeds 30,
                    // so playback returns to 12. An end of Long.MAX_VALUE never triggers, and a
                    // start below 1000 disables looping.
                    if (progres > mSuggestRhythmEnd/1000 && mSuggestRhythmStart/1000 > 0) {
                        mAudioPlayer?.seekTo((mSuggestRhythmStart / 1000).toInt())
                    }
                    LogUtils.d(
                        TAG,
                        "卡点播放进度：" + progres + " end:" + mSuggestRhythmEnd
                    )
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_serach_music_window
    }

    override fun enableFullScreenDisplay(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Background colour depends on which app variant AppConstants reports.
        if (AppConstants.isPiaoquan()) {
            findViewById<RCRelativeLayout>(R.id.rl_content).setBackgroundColor(
                resources.getColor(
                    R.color.black
                )
            )
        } else {
            findViewById<RCRelativeLayout>(R.id.rl_content).setBackgroundColor(
                resources.getColor(
                    R.color.white
                )
            )
        }
        logReport(73)

        mAdapter = AudioMarkContentAdapter(mutableListOf())
        val recyclerView: RecyclerView = findViewById(R.id.music_serach_list)
        recyclerView.layoutManager = CenterLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mAdapter
        mAdapter!!.loadMoreModule.loadMoreView = CustomLoadMoreView()
        mAdapter!!.loadMoreModule.setOnLoadMoreListener(this)

        // Loads the first page of the hot tag right away; typing later replaces it with search
        // results.
        if (sHotData != null) {
            listRhythmMusic(true, sHotData)
        }

        // Tapping the playing item stops it; tapping any other item resets all items, marks this
        // one PREPARE and starts a fresh player for it.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            val iBaseModelEntity = adapter.data[position]
            if (iBaseModelEntity is IBaseModelEntity && iBaseModelEntity.itemStatus.status == Status.PLAYING) {
                checkPlayStatusStop()
                return@setOnItemClickListener
            }
            updateAdapterSelectStatus(adapter as BaseQuickAdapter<IBaseModelEntity, BaseViewHolder>?, position)
            val item = adapter.data[position]
            playMusic(true, item as IBaseModelEntity?)

            if (iBaseModelEntity is Music) {
                val music: Music = iBaseModelEntity
                logReport(81
                    , 0,"{\"musicName: \": " + music.musicName + ",\"musicId: \": " + music.musicId + "}")
            }
            if (iBaseModelEntity is VideoChooseMusicBean) {
                val bean: VideoChooseMusicBean = iBaseModelEntity
                logReport(81
                    ,0, "{\"musicName: \": " + bean.musicName + ",\"musicId: \": " + bean.musicId + "}")
            }
        }
        mAdapter!!.addChildClickViewIds(R.id.select_next)
        mAdapter!!.setOnItemChildClickListener(SerachItemChildClickListener(this))
        // Any scroll state change hides the input window.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                findViewById<SerachView>(R.id.layout_serach_window).closeInputWindow()
            }
        })
        findViewById<SerachView>(R.id.layout_serach_window).setBackIcon(R.mipmap.ic_close_black)
        // Closing notifies the static listener with cancel before finishing.
        findViewById<SerachView>(R.id.layout_serach_window).setBackClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                sListener?.cancel()
                finish()
            }
        })
        findViewById<SerachView>(R.id.layout_serach_window).setSerachViewHeight(getDp(44))
        findViewById<SerachView>(R.id.layout_serach_window).setSerachLeftIconGone(true)
        // The first callback (confirmed input) searches at once; the second (text changed) is
        // delayed 1.5 seconds.
        findViewById<SerachView>(R.id.layout_serach_window).setInputListener(
            { inputContent -> serach(false, inputContent) },
            { changeContent -> serach(true, changeContent) })
        findViewById<SerachView>(R.id.layout_serach_window).setOnClickListener(SerachWindowNoOpClickListener)
        findViewById<SerachView>(R.id.layout_serach_window).setSerachViewClickListener(SerachInputNoOpClickListener)
    }

    //id查询音乐数据
    fun serachData2CardPointData(videoChooseMusicBean: VideoChooseMusicBean,
            cardPointData: (RtythmMusicData)-> Unit,
            errorListener: (String?) -> Unit) {
        mRxManager.add(
            CreateService.getInstance().getRhythmMusicData(
                videoChooseMusicBean.originType,videoChooseMusicBean.musicId?:"" )
                .subscribe(SerachCardPointDataSubscriber(cardPointData, errorListener)))
    }

    //根据播放状态刷新ui
    private fun updateAdapterSelectStatus(
        adapter: BaseQuickAdapter<IBaseModelEntity, BaseViewHolder>?, position: Int
    ) {
        if (adapter != null) {
            val lastPlayArr: MutableList<IBaseModelEntity> = ArrayList()
            for (iBaseModelEntity in adapter.data) {
                if (iBaseModelEntity.itemStatus.select || iBaseModelEntity.itemStatus.status != Status.IDLE) {
                    lastPlayArr.add(iBaseModelEntity)
                }
            }
            for (iBaseModelEntity in lastPlayArr) {
                iBaseModelEntity.itemStatus.select = false
                iBaseModelEntity.itemStatus.status = Status.IDLE
            }

            adapter.data[position].itemStatus.select = !adapter.data[position].itemStatus.select
            adapter.data[position].itemStatus.status = Status.PREPARE

            adapter.notifyDataSetChanged()
        }
    }

    //搜索音乐
    private fun serach(mode: Boolean, inputContent:String) {
        mHandler.removeMessages(SERACH_WANT)
        mHandler.removeMessages(HOT_WANT)

        mCurrentSerachContent = inputContent
        val msg = Message.obtain()
        msg.what = SERACH_WANT
        if (mCurrentSerachContent.isEmpty()) {
            msg.what = HOT_WANT
        }
        msg.obj = mCurrentSerachContent
        this.checkPlayStatusStop()
        mHandler.sendMessageDelayed(msg, if (mode) 1500L else 0L)
        //输入确认直接搜索，文字改变延时1.5秒搜索
        logReport(80);
    }

    /**
     * Music entries get itemType 1 so the adapter can tell them apart; other types keep their own
     * value.
     */
    private fun setMusicItemType(datas: List<out IBaseModelEntity>?) {
        if (datas != null) {
            for (iBaseModelEntity in datas) {
                if (iBaseModelEntity is Music) {
                    iBaseModelEntity.itemType = 1
                }
            }
        }
    }

    //播放/停止某首音乐
    internal fun playMusic(play: Boolean, item: IBaseModelEntity?) {
        if (mAudioPlayer != null) {
            mSuggestRhythmStart = 0L
            mSuggestRhythmEnd = 0L
            mAudioPlayer!!.stop()
            mAudioPlayer = null
        }

        if (!play) {
            return
        }
        val suggestRhythmStart: Long
        var suggestRhythmEnd: Long
        var url = ""
        if (item is Music) {
            suggestRhythmStart = item.suggestRhythmStart
            suggestRhythmEnd = item.suggestRhythmEnd
            if (suggestRhythmEnd == 0L) {
                suggestRhythmEnd = Long.MAX_VALUE
            }
            url = item.musicPath?:""
        } else if (item is VideoChooseMusicBean) {
            suggestRhythmStart = 0L
            suggestRhythmEnd = Long.MAX_VALUE
            url = item?.musicPath?:""
        } else {
            suggestRhythmStart = 0L
            suggestRhythmEnd = 0L
        }
        mAudioPlayer = AudioPlayer(this, mHandler)
        mSuggestRhythmStart = suggestRhythmStart
        mSuggestRhythmEnd = suggestRhythmEnd
        mAudioPlayer!!.playUrl(url)
        LogUtils.d(
            TAG, "卡点播放：" + "mSuggestRhythmStart:" + mSuggestRhythmStart + " mSuggestRhythmEnd:" + mSuggestRhythmEnd + " url:" + url
        )
    }

    /**
     * Stops playback and removes all four message kinds so no search or player event reaches the
     * handler after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        playMusic(false, null)
        mHandler.removeMessages(SERACH_WANT)
        mHandler.removeMessages(HOT_WANT)
        mHandler.removeMessages(2)
        mHandler.removeMessages(3)
    }
    //搜索接口相关

    private fun requestSerachData(refresh: Boolean, content: String) {
        LogUtils.d(TAG, "requestSerachData=$refresh")
        if (refresh) {
            mModel.mRxManager?.reset()
            mPageNum = 1
            val pbLoading = findViewById<ProgressBar>(R.id.loading)
            pbLoading.visibility = View.VISIBLE
        }
        mModel.musicSearch(
            content, mPageNum, mPageSize, RequestSerachDataSubscriber(this, refresh))

    }

    //热门标签相关
    private fun listRhythmMusic(
        refresh: Boolean, tag: Tag?
    ) {
        LogUtils.d(TAG, "refresh=$refresh")
        if (refresh) {
            mAdapter?.setNewInstance(null)
            mModel.mRxManager?.reset()
            mPageNum = 1
            val pbLoading = findViewById<ProgressBar>(R.id.loading)
            pbLoading.visibility = View.VISIBLE
        }
        mModel.listRhythmMusic(
            tag!!.tagId.toLong(),
            mPageNum,
            mPageSize,
            tag!!.parentTagId.toLong(),
            ListRhythmMusicSubscriber(this, refresh)
        )
    }

    /**
     * Routes a page into the adapter: load-more appends, while a first page replaces the list (it
     * must be an ArrayList for the cast). An empty page in either mode ends load-more, and
     * callback gets true only in that case.
     */
    fun handleAdapterData(
        loadmore: Boolean,
        datas: List<out IBaseModelEntity>,
        callback: (Boolean) -> Unit
    ) {
        LogUtils.d(TAG, "initRecyclerView 1 mAdapter=" + mAdapter)
        setMusicItemType(datas)
        if (loadmore) {
            if (Utils.listNotEmpty(datas)) {
                mAdapter?.addData(datas)
                mAdapter?.loadMoreModule?.loadMoreComplete()
                callback(false)
            } else {
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
                callback(true)
            }
        } else {
            //首次第一页
            if (Utils.listNotEmpty(datas)) {
                mAdapter?.setNewInstance(datas as ArrayList<IBaseModelEntity>)
                LogUtils.d(
                    TAG,
                    "initRecyclerView  mAdapter=" + mAdapter + " dataSize=" + datas.size + " adapterSize=" + mAdapter?.data?.size
                )
                callback(false)
            } else {
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
                callback(true)
            }
        }
    }

    fun notifyDataSetChanged() {
        mAdapter?.notifyDataSetChanged()
    }

    fun getSerachContent() : Tag? {
        return sHotData
    }

    /**
     * A non-empty query means search mode; an empty one means hot-tag mode.
     */
    fun isSerach() : Boolean {
        return mCurrentSerachContent.isNotEmpty()
    }

    private fun startSerach(content: String) {
        requestSerachData(true, content)
    }

    /**
     * Pages whichever list is showing, keyword results first, otherwise the hot tag.
     */
    override fun onLoadMore() {
        if (isSerach()) {
            requestSerachData(false, mCurrentSerachContent)
        } else if (getSerachContent() != null){
            listRhythmMusic(false, getSerachContent())
        }
    }

    /**
     * Finds the first item that is PLAYING or PREPARE, sets it to STOP, clears its selection,
     * refreshes and stops the player, then returns true; it returns false when the adapter is null
     * or nothing is active.
     */
    fun checkPlayStatusStop(): Boolean {
        val adapter = mAdapter ?: return false
        val data = adapter.data
        val iterator: Iterator<IBaseModelEntity> = data.iterator()
        var index = 0
        while (iterator.hasNext()) {
            val next = iterator.next()
            val status = next.itemStatus.status
            if (status != Status.PLAYING && status != Status.PREPARE) {
                index++
            } else {
                next.itemStatus.status = Status.STOP
                data[index].itemStatus.select = false
                mAdapter?.notifyDataSetChanged()
                playMusic(false, next)
                return true
            }
        }
        return false
    }
    interface OnSelectedListener {
        fun onItemSelected(item : IBaseModelEntity)
        fun onDismiss() {}
        fun cancel() {}
    }
}
