/*
 * Shows a horizontal, paged list of rhythm music for one Tag, plays a preview of a tapped track
 * with an AudioPlayer, and lets the user pick a track through a child button. The constructor
 * builds the adapter, requests the first page from AudioMarkContentModel, then wires the click
 * listeners. The public handleAdapterData either replaces the rows or appends a page. Each row's
 * itemStatus (status and select) is the shared state: clicks, player messages and the reset
 * methods rewrite it and then refresh the adapter. A header track taken from a ChooseMaterialModel
 * is kept at position 0 and is put back there after every non-empty refresh.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.player.AudioPlayer
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.decoration.LeftMarginDecoration
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.addExposureListener
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.util.getCurrentVisibleItems
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.layoutmanager.CenterLayoutManager
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.adapter.MusicListAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.Status
import com.cytelix.piaoquanvideoplus.videocreate.mvp.m.AudioMarkContentModel

class MusicListView : RecyclerView, OnLoadMoreListener {
    var TAG: String = javaClass.simpleName;
    private var mAdapter: BaseMultiItemExpandAdapter<IBaseModelEntity, BaseViewHolder>? = null
    private var mModel: AudioMarkContentModel = AudioMarkContentModel()
    var mPageNum: Int = 1;
    private var mPageSize: Int = 20
    private var mAudioPlayer:AudioPlayer? = null
    /**
     * Suggested playback window of the current track, in the track's own units. mHandler divides
     * both values by 1000 before comparing them with the playback position. Both are zero while
     * nothing plays.
     */
    private var mSuggestRhythmStart:Long = 0
    private var mSuggestRhythmEnd:Long = 0
    /**
     * Category whose tagId and parentTagId choose which tracks are requested; its name and id also
     * go into the click report.
     */
    private var tag: Tag

    /**
     * Guards the loop-back seek in mHandler. It is true once a seek back to the suggested start
     * has been issued, so later position updates don't seek again until message 2 or a new
     * playMusic call clears it.
     */
    protected var isStop: Boolean = false

    /**
     * Header material remembered by addHeaderMusic and repleaceHeaderMusic, so handleAdapterData
     * can put its track back at position 0 after each non-empty refresh.
     */
    private var mMaterial: ChooseMaterialModel? = null
    /**
     * Returns this Tag instead of View's own tag object, so a value stored with
     * View.setTag(Object) is never returned here; setTag(Tag) is only an overload.
     */
    override fun getTag(): Tag = this.tag
    fun setTag(tag: Tag) {
        this.tag = tag
    }

    /**
     * Order matters: initListener does nothing while mAdapter is null, so initView must run before
     * it.
     */
    constructor(tag:Tag, context: Context):super(context){
        this.tag = tag
        initView()
        listRhythmMusic(true, this.tag)
        initListener()
    }

    private fun initListener() {
        mAdapter?.let {
            mAdapter!!.setOnItemClickListener(
                object : OnItemClickListener {
                    // Only Music rows react. Tapping a row that is PLAYING or PREPARE stops it.
                    // Tapping any other row sets every row to IDLE, marks this one PREPARE and
                    // starts playback; mHandler moves PREPARE to PLAYING on the first position
                    // update.
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                        if (adapter.data[i] is Music) {
                            scrollToScreenMiddle(i)
                            val music = adapter.data[i] as IBaseModelEntity
                            if (music.itemStatus.status == Status.PLAYING || music.itemStatus.status == Status.PREPARE) {
                                music.itemStatus.status = Status.STOP
                                adapter.notifyDataSetChanged()
                                playMusic(false, music)
                            } else {
                                resumeStatusDefault()
                                music.itemStatus.status = Status.PREPARE
                                adapter.notifyDataSetChanged()
                                mListener?.onClickMusic(music)

                                playMusic(true, adapter.data[i] as IBaseModelEntity)

                                logReport(70, extParams = "{\"categoryName: \": ${tag.tagName},\"categoryId: \": ${tag.tagId}}")
                            }
                        }
                    }
                })

            mAdapter!!.addChildClickViewIds(R.id.select_next_bg)
            mAdapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {

                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    i: Int
                ) {
                    // The select button tells the listener first. It then makes this row the only
                    // selected one, sets every status to IDLE and stops any playback, so selecting
                    // a track ends the preview.
                    if (view.getId() == R.id.select_next_bg) {
                        val item = adapter.data[i]
                        if (item is Music) {
                            val entity = adapter.data[i] as IBaseModelEntity
                            mListener?.onSelectMusic(entity)
                            resumeSeleteDefault()
                            resumeStatusDefault()
                            entity.itemStatus.select = true
                            entity.itemStatus.status = Status.IDLE

                            playMusic(false, adapter.data[i] as IBaseModelEntity)

                            adapter.notifyDataSetChanged()

                            logReport(71, extParams = "{\"musicName: \": ${item.musicName},\"musicId: \": ${item.musicId}}")

                        }
                    }
                }

            })
        }
    }

    /**
     * Sets every row whose status isn't IDLE back to IDLE. filterTo collects the same entity
     * objects into a throwaway list, so the change lands on the adapter's rows. No refresh happens
     * here; the callers call notifyDataSetChanged.
     */
    fun resumeStatusDefault(){
        mAdapter?.data?.let {list->
            list.filterTo(ArrayList()) { it is IBaseModelEntity && it.itemStatus.status !== Status.IDLE }.also {
                it.forEach{
                    it.itemStatus.status = Status.IDLE
                }
            }
        }
    }
    /**
     * Clears select on every row, again leaving the refresh to the caller.
     */
    fun resumeSeleteDefault(){
        mAdapter?.data?.let {list->
            list.filterTo(ArrayList()) { it is IBaseModelEntity && it.itemStatus.select }.also {
                it.forEach{
                    it.itemStatus.select = false
                }
            }
        }
    }

    private fun initView() {
        initRecyclerView()
    }

    /**
     * A refresh cancels pending requests through the model's RxManager and restarts at page 1.
     * This method never advances mPageNum. It only passes the current page, the page size of 20,
     * the tag id and the parent tag id to the model, along with a subscriber that holds this view
     * and the refresh flag.
     */
    private fun listRhythmMusic(refresh: Boolean, tag: Tag) {
        if (refresh) {
            mModel.mRxManager?.reset()
            mPageNum = 1;
        }
        mModel.listRhythmMusic(
            tag.tagId.toLong(),
            mPageNum,
            mPageSize,
            tag.parentTagId.toLong(),
            ListRhythmMusicSubscriber(this, refresh)
        )
    }

    /**
     * Rows start from an empty list. The load-more module calls onLoadMore, and the exposure
     * listener reports Music rows as they are exposed.
     */
    private fun initRecyclerView() {
        layoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
        addItemDecoration(LeftMarginDecoration(getDp(13)))
        val datas = ArrayList<IBaseModelEntity>()
        mAdapter = MusicListAdapter(datas)
        adapter = mAdapter
        mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)

        addExposureListener(mAdapter) {
            reportExposeMusics(it)
        }

    }

    private fun reportExposeMusics(it: List<IBaseModelEntity>) {
        it.forEach {
            if (it is Music) {
                Log.d(TAG, it.musicName.toString())

                logReport(69, extParams = "{\"musicName: \": ${it.musicName},\"musicId: \": ${it.musicId}}")

            }
        }
    }

    /**
     * Fetches the next page without resetting paging or cancelling pending requests.
     */
    override fun onLoadMore() {
        listRhythmMusic(false, this.tag)
    }

    /**
     * Smooth-scrolls through CenterLayoutManager with a fresh State; with any other layout manager
     * nothing happens.
     */
    fun scrollToScreenMiddle(position:Int){
        val manager = layoutManager
        if(manager is CenterLayoutManager){
            manager.smoothScrollToPosition(this, State(),position)
        }
    }
    /**
     * When loadmore is true a page is appended; when it is false all rows are replaced. The
     * callback gets true only when datas is empty, and in that case load-more is ended.
     */
    fun handleAdapterData(
        loadmore: Boolean,
        datas: List<IBaseModelEntity>,
        callback: (showEmpty: Boolean) -> Unit
    ) {
        LogUtils.d(TAG, "initRecyclerView 1 mAdapter=$mAdapter")
        if (loadmore) {
            if (Utils.listNotEmpty(datas)) {
                // For the tag whose name equals this literal, a page row with the same musicPath
                // as the current first row (which may be the pinned header track) is dropped so it
                // isn't listed twice. The removal only happens when datas is an ArrayList. For
                // example, header p at position 0 and a new page [q, p, r] gives [q, r].
                if (tag.tagName == "热门") {
                    val first = mAdapter?.data?.get(0)

                    val removed = datas.firstOrNull {
                        it is Music && first is Music && it.musicPath == first.musicPath
                    }
                    removed?.let {
                        if (datas is ArrayList) {
                            val l = datas as MutableList<IBaseModelEntity>
                            l.remove(it)
                        }
                    }
                }
                mAdapter?.addData(datas)
                mAdapter?.loadMoreModule?.loadMoreComplete()
                callback(false)
            } else {
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
                callback(true)
            }
        } else {
            if (Utils.listNotEmpty(datas)) {
                // setNewInstance takes an ArrayList, so the refresh path needs datas to be one.
                // After the swap, the stored header material is inserted at position 0 again.
                mAdapter?.setNewInstance(datas as ArrayList<IBaseModelEntity>)
                LogUtils.d(
                    TAG,
                    "initRecyclerView  mAdapter=$mAdapter dataSize=${datas.size} adapterSize=${mAdapter?.data?.size}"
                )
                callback(false)
                appendMusic(mMaterial)
                // forceAppendMusic only acts when position 0 does not already hold a Music with
                // the header's musicId.
                forceAppendMusic(mMaterial)
            } else {
                // An empty refresh keeps the old rows and does not put the header back.
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
                callback(true)
            }
        }

    }

    fun getData(): MutableList<IBaseModelEntity>? {
        return mAdapter?.data
    }


    /**
     * Only onSelectMusic and onClickMusic are abstract, and only these two are called in this
     * class; the other methods default to no-ops.
     */
    interface OnSelectMusicListener {
        //选中音乐
        fun onSelectMusic(music: IBaseModelEntity)

        fun onClickMusic(music: IBaseModelEntity)
        fun openSerachWindow() {}
        fun closeSerachWindow() {}
        fun onSelectMusicResume() {}
        fun onSelectMusicPause() {}
        fun onSelectMusicRelease() {}
    }

    private var mListener: OnSelectMusicListener? = null
    fun setSelectMusicListener(listener: OnSelectMusicListener) {
        mListener = listener
    }

    /**
     * The material is stored even if the insert fails, because runCatching swallows any exception
     * the insert throws.
     */
    fun addHeaderMusic(material: ChooseMaterialModel?) {
        this.mMaterial = material
        runCatching {
            appendMusic(material)
        }
    }

    /**
     * Same as addHeaderMusic, then stops a PLAYING or PREPARE row through setDefaultStatus and
     * scrolls back to the header at 0.
     */
    fun repleaceHeaderMusic(material: ChooseMaterialModel?) {
        this.mMaterial = material
        runCatching {
            appendMusic(material)
            setDefaultStatus()
            smoothScrollToPosition(0)
        }
    }

    /**
     * On an empty list the header track is added. Otherwise it is inserted at 0 only if the first
     * row is a Music with a different musicId, so a first row that isn't a Music blocks the
     * insert. Like appendMusic, it marks the track as itemType 0, selected and IDLE.
     */
    private fun forceAppendMusic(mMaterial: ChooseMaterialModel?) {

        mMaterial?.audioMaterial?.let {
            if (it is RtythmMusicData) {
                LogUtils.d(TAG, "AudioListAdapter=${mAdapter?.data?.size}")
                if (mAdapter?.data?.isEmpty() == true) {
                    it.rhythmMusicData?.itemType = 0
                    it.rhythmMusicData?.itemStatus?.select = true
                    it.rhythmMusicData?.itemStatus?.status = Status.IDLE
                    mAdapter?.addData(it.rhythmMusicData!!)
                    mAdapter?.notifyDataSetChanged()
                } else {
                    val first = mAdapter?.data?.get(0)
                    if (first is Music){
                        if (first?.musicId != it.rhythmMusicData?.musicId) {
                            it.rhythmMusicData?.itemType = 0
                            it.rhythmMusicData?.itemStatus?.select = true
                            it.rhythmMusicData?.itemStatus?.status = Status.IDLE
                            mAdapter?.addData(0, it.rhythmMusicData!!)
                            mAdapter?.notifyDataSetChanged()
                        }
                    }

                }
            }
        }
    }

    /**
     * Marks the material's track as itemType 0, selected and IDLE, removes any row with the same
     * musicPath, then puts the track at index 0 (adding to an empty list also lands at 0). For
     * example, rows [a, h, b] with header h become [h, a, b]. Materials that aren't
     * RtythmMusicData are ignored.
     */
    private fun appendMusic(material: ChooseMaterialModel?) {
        material?.audioMaterial?.let {
            if (it is RtythmMusicData) {
                //检查是否已经存在该音乐
                it.rhythmMusicData?.itemType = 0

                it.rhythmMusicData?.itemStatus?.select = true
                it.rhythmMusicData?.itemStatus?.status = Status.IDLE

                val existField =
                    mAdapter?.data?.firstOrNull { entity -> entity is Music && entity.musicPath == it.rhythmMusicData?.musicPath }
                existField?.let {
                    mAdapter?.remove(it)
                }

                val trustedData = (mAdapter?.data?.size ?: 0) > 0
                if (trustedData) {
                    mAdapter?.addData(0, it.rhythmMusicData!!)
                } else {
                    mAdapter?.addData(it.rhythmMusicData!!)
                }

                // The refresh goes through ThreadUtils.runMainThread, so the redraw runs on the
                // main thread whoever calls this.
                ThreadUtils.runMainThread {
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Each call first tears down any current player and resets the window and isStop, so
     * play=false is the stop operation and item is then ignored. For a Music, start is
     * suggestRhythmStart and end is suggestRhythmEnd, where 0 means Long.MAX_VALUE so the
     * loop-back never fires. A VideoChooseMusicBean plays from 0 with no end. Any other type gets
     * end 0 and an empty url. The new AudioPlayer reports to mHandler.
     */
    private fun playMusic(play: Boolean, item: IBaseModelEntity?) {
        if (mAudioPlayer != null){
            mSuggestRhythmStart = 0
            mSuggestRhythmEnd = 0
            mAudioPlayer?.stop()
            mAudioPlayer = null
            isStop = false
        }

        if (!play){
            return
        }

        var url:String = ""
        var start:Long = 0
        var end:Long = Long.MAX_VALUE

        when(item){
            is Music -> {
                start = item.suggestRhythmStart
                end = if(item.suggestRhythmEnd == 0L) Long.MAX_VALUE else item.suggestRhythmEnd
                url = item.musicPath ?: ""
            }
            is VideoChooseMusicBean -> {
                url = item.musicPath ?: ""
            }
            else ->{
                end = 0
            }
        }

        mAudioPlayer = AudioPlayer(context, mHandler)
        mSuggestRhythmStart = start
        mSuggestRhythmEnd = end
        mAudioPlayer?.playUrl(url)
        LogUtils.d(TAG, "卡点播放：mSuggestRhythmStart:${mSuggestRhythmStart} mSuggestRhythmEnd:${mSuggestRhythmEnd} url:${url}")
    }


    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // playback position update
                3 -> {
                    val pos: Int = msg.arg1
                    val music = mAdapter?.data?.firstOrNull { it.itemStatus.status == Status.PREPARE }
                    music?.let {
                         it.itemStatus.status = Status.PLAYING
                        mAdapter?.notifyDataSetChanged()
                    }
                    // Loop-back example: with suggestRhythmStart 15000 and suggestRhythmEnd 30000,
                    // a position of 31 is past 30, so the player seeks to 15. isStop then blocks
                    // further seeks until message 2 arrives. With an end of Long.MAX_VALUE, an Int
                    // position can never pass the bound.
                    if (pos > mSuggestRhythmEnd / 1000 && !isStop) {
                        isStop = true
                        mAudioPlayer?.seekTo((mSuggestRhythmStart / 1000).toInt())
                    }
                    LogUtils.d(TAG, "卡点播放进度：" + pos + " end:" + mSuggestRhythmEnd);

                }
                // Seeks to the suggested start only when it scales to at least 1 (start 15000
                // gives 15; start 800 gives 0 and no seek), then re-arms the loop-back by clearing
                // isStop.
                2 -> {
                    Log.e(TAG, msg.what.toString() + "");
                    if (mSuggestRhythmStart / 1000 > 0) {
                        mAudioPlayer?.seekTo((mSuggestRhythmStart / 1000).toInt())
                    }
                    isStop = false
                }
            }
        }
    }


    /**
     * 停止播放中的音频
     * @return boolean：停止播放 true否则false
     */
    fun checkPlayStatusStop(): Boolean {
        // Only the first PLAYING or PREPARE row is set to STOP, and the return value tells whether
        // one was found. The player is torn down only in that case.
        mAdapter?.data?.let {
            for (i in it) {
                if (i.itemStatus?.status == Status.PLAYING || i.itemStatus?.status == Status.PREPARE) {
                    i.itemStatus.status = Status.STOP
                    mAdapter!!.notifyDataSetChanged()
                    playMusic(false, i)
                    return true
                }
            }
        }
        return false
    }

    fun stopPlay() {
        checkPlayStatusStop()
    }

    /**
     *  音频item回到默认状态（点击的音频恢复正常状态）
     */
    fun setDefaultStatus(): Boolean {
        // Same search as checkPlayStatusStop, but the found row is set to IDLE instead of STOP.
        mAdapter?.data?.let {
            for (i in it) {
                if (i.itemStatus?.status == Status.PLAYING || i.itemStatus?.status == Status.PREPARE) {
                    i.itemStatus.status = Status.IDLE
                    mAdapter!!.notifyDataSetChanged()
                    playMusic(false, i)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Clears status and selection on every row, refreshes once and stops the player in every case;
     * it always returns false.
     */
    fun setAllStatusToDefault():Boolean{
        mAdapter?.data?.let {
            for (i in 0 until it.size) {
                it[i].itemStatus.status = Status.IDLE
                it[i].itemStatus.select = false
            }
        }
        mAdapter?.notifyDataSetChanged()

        playMusic(false, null)

        return false
    }

    fun postExposureData() {
        // After 500 ms, reports the Music rows that getCurrentVisibleItems returns for a 0.1f
        // argument, using the same path as the exposure listener.
        postDelayed({
            val list = getCurrentVisibleItems(0.1f, mAdapter)
            reportExposeMusics(list)
        },500)
    }
}
