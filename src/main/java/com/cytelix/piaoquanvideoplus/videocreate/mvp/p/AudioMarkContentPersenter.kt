/*
 * Drives a paged list of rhythm tracks that can be filtered by tag, previewed one at a time, and
 * opened in CardPointActivity. initData calls requestData for the current tag, which fetches child
 * tags, builds the tag header through addMarkView, then loads pages through listRhythmMusic. Tag
 * clicks reset paging, clear the list, stop playback and reload. The playback methods share
 * mAudioPlayer, mCurPlayItemIndex, the suggested start and end, and isStop. mHandler receives the
 * player's messages: on message 2 it seeks to the suggested start, and on message 3 it stops
 * playback once progress passes the suggested end.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.p

import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.player.AudioPlayer
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.videocreate.activity.CardPointActivity
import com.cytelix.piaoquanvideoplus.videocreate.adapter.AudioMarkContentAdapter
import com.cytelix.piaoquanvideoplus.videocreate.adapter.MarkAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.BasePersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.Status
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContentContract
import com.cytelix.piaoquanvideoplus.view.flowlayout.GoogleFlowLayout

import java.util.ArrayList

/**
 * 卡点音乐列表：按标签加载、试听并进入卡点预览
 */
open class AudioMarkContentPersenter(model: IAudioMarkContentContract.Model, view: IAudioMarkContentContract.View) :
    BasePersenter<IAudioMarkContentContract.Model, IAudioMarkContentContract.View, IBaseModelEntity>(model, view) {



    /**
     * Set to true once progress passes the suggested end, so later progress messages do not stop
     * playback again; playMusic resets it to false whenever it tears down a player.
     */
    private var isStop: Boolean = false
    /**
     * 建议卡点开始时间
     */
    private var mSuggestRhythmStart: Long = 0

    /**
     * 建议卡点结束时间
     */
    private var mSuggestRhythmEnd: Long = 0

    /**
     * At most one player exists, because playMusic always stops and nulls the old player before it
     * creates a new one.
     */
    private var mAudioPlayer: AudioPlayer? = null

    /**
     * 当前试听条目的位置，-1表示没有
     */
    private var mCurPlayItemIndex: Int = -1

    /**
     * Adapter for the tag header; whichever of its tags is selected becomes mCurTag.
     */
    private var mMarkAdapter: MarkAdapter<Tag>? = null

    /**
     * Next page to request: incremented after each successful page, and reset to 1 on a tag click
     * and in release. requestData does not reset it.
     */
    internal var mPageNum: Int = 1

    internal var mPageSize: Int = 20

    override fun getAdapter(): BaseMultiItemExpandAdapter<IBaseModelEntity, BaseViewHolder> {
        return AudioMarkContentAdapter(arrayListOf())
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestory() {
        stopAll()
        LogUtils.d(TAG,"onDestory: mAdapter size="+mAdapter?.data?.size)
        // Drops the adapter's list; the two logs show the size before and after.
        mAdapter?.setNewInstance(null)
        LogUtils.d(TAG,"onDestory: mAdapter size="+mAdapter?.data?.size)
        super.onDestory()
    }

    override fun initView() {
        super.initView()
        mRootView?.let {
            initRecyclerView(it.getViewContext(), it.getRecyclerView(), LinearLayoutManager(it.getViewContext()))
            addLoadMoreListener()
        }
        addAdapterClickListener()
    }

    override fun initData() {
        super.initData()
        // On first load no tag header exists yet, so mCurTag falls back to the root view's tag.
        mCurTag?.let {
            LogUtils.d(TAG,"onResume= tagId=${it} ${it.hashCode()}")
            requestData(it)
        }
    }

    private fun addAdapterClickListener() {
        mAdapter?.addChildClickViewIds(R.id.select_next)
        // Only the select_next child opens the preview; a click anywhere else on the row goes to
        // onItemClick and toggles playback.
        mAdapter?.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            if (view.id==R.id.select_next){
                val item = mAdapter?.data?.get(position)
                when(item){
                    is Music ->{
                        toPreview(item.clone())
                    }
                    is VideoChooseMusicBean ->{
                        toPreview(item.clone())
                    }
                }

            }
        })
    }

    /**
     * 停止所有播放状态，恢复初始化
     */
    fun stopAll() {
        // Resets every row to unselected and IDLE, then releases the player via playMusic(false,
        // null) and clears the playing index.
        mAdapter?.data?.forEach {
            it.itemStatus.select = false
            it.itemStatus.status = Status.IDLE
        }
        mAdapter?.notifyDataSetChanged()
        playMusic(false, null)
        mCurPlayItemIndex = -1
    }

    private fun toPreview(item:IBaseModelEntity?){
        val currentMaterial = mRootView?.getSelectVideoMateria()
        // Music is wrapped in RtythmMusicData and VideoChooseMusicBean is assigned as is; anything
        // else gives null. If there is no selected material, selectMaterialModel is null and is
        // still passed to the activity.
        val selectMaterialModel=currentMaterial?.apply {
            audioMaterial = if(item!=null&&item is Music){
                RtythmMusicData(item)
            } else if(item!=null&&item is VideoChooseMusicBean) item else null
        }
        // Playback is stopped before the activity is launched, so the preview does not keep
        // playing behind it.
        checkPlayStatusStop()
        mCurPlayItemIndex = -1
        LogUtils.d(TAG,"toPreview:${selectMaterialModel}")
        mRootView?.let {view->
            view.getViewContext()?.let {
                CardPointActivity.launchActivity(it,selectMaterialModel)
            }
        }
        // Report type 20 is for a Music whose isHotData is false, and 34 for a hot Music; a
        // VideoChooseMusicBean always reports 34 with isHotMusic false.
        when(item){
            is Music ->{
                if (item.isHotData==false){
                    logReport(20,0,"{\"musicName: \": ${item.musicName},\"musicId: \": ${item.musicId}}")
                }else{
                    logReport(34,0,"{\"musicName: \": ${item.musicName},\"musicId: \": ${item.musicId},\"isHotMusic: \": true}")
                }
            }
            is VideoChooseMusicBean ->{
                logReport(34,0,"{\"musicName: \": ${item.musicName},\"musicId: \": ${item.musicId},\"isHotMusic: \": false}")
            }
        }

    }

    /**
     * Only a successful response invokes the callback; on error nothing is built, so neither the
     * tag header nor the tracks load.
     */
    private fun listRhythmMusicTag(parentTagId:Long, callback: (List<Tag>) -> Unit ){
        mModel?.listRhythmMusicTag(parentTagId,object : BaseResponseSubscriber<List<Tag>>(){
            override fun responseOnNext(t: List<Tag>) {
                LogUtils.d(TAG,"${t}")
                callback.invoke(t)
            }
            override fun responseOnError(message: String) {
                super.responseOnError(message)
                LogUtils.d(TAG,"responseOnError=${message}")
            }

            override fun requestComplete() {
                super.requestComplete()
                LogUtils.d(TAG,"requestComplete")
            }
        })
    }

    internal fun listRhythmMusic(
        tagId: Int,
        pageNum: Int,
        pageSize: Int,
        parentTagId: Int,
        isHotData: Boolean = false,
        callback: (List<Music>) -> Unit
    ) {
        // Each successful page stamps isHotData on every track, appends the page to the list and
        // advances mPageNum; a failed page leaves mPageNum unchanged, so the same page is
        // requested again. Every caller in this class uses the default of false.
        mModel?.listRhythmMusic(tagId.toLong(), pageNum, pageSize, parentTagId.toLong(), object : BaseResponseSubscriber<List<Music>>() {
            override fun responseOnNext(t: List<Music>) {
                t.forEach { it.isHotData = isHotData }
                mAdapter?.addData(t)
                mPageNum++
                callback.invoke(t)
            }
        })
    }

    /**
     * 添加标签数据
     */
    fun addMarkView(tags: ArrayList<Tag>?, googleFlowLayout: GoogleFlowLayout) {
        if (tags.isNullOrEmpty())return
        // The first tag is selected before it may be removed. For [全部, A, B] the selected 全部 is
        // dropped and no tag stays selected, so mCurTag falls back to the root tag; for [A, B], A
        // stays selected and becomes mCurTag.
        tags[0].itemStatus.select =true
        LogUtils.d(TAG,"addMarkView tag[0]="+tags[0])
        if ((tags[0]).tagName == "全部"){
            tags.removeAt(0)
        }
        googleFlowLayout.visibility= View.VISIBLE
        googleFlowLayout.setAdapter(MarkAdapter<Tag>(null).also { mMarkAdapter = it })
        mMarkAdapter?.setNewInstance(tags)
        mMarkAdapter?.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            mPageNum = 1
            val item = mMarkAdapter?.data?.get(position)
            when(item){
                is Tag ->{
                    logReport(21,0,"{\"categoryTagName: \": ${item.tagName},\"categoryTagId: \": ${item.tagId}}")
                }
            }
            // Clicking the tag that is already selected deselects it and reloads from page 1
            // through onLoadMore, which now uses whatever mCurTag resolves to, usually the root
            // tag.
            if (isCurTagSelect(position)){
                setCurTagSelectStatus(position)
                clearAdapterData()
                stopAll()
                onLoadMore()
                return@OnItemClickListener
            }
            updateAdapterSelectStatus(mMarkAdapter as BaseQuickAdapter<IBaseModelEntity, BaseViewHolder>, position)
            clearAdapterData()
            stopAll()
            // For a different tag, the list is cleared and page 1 of that tag is requested
            // directly.
            listRhythmMusic(tags[position].tagId,mPageNum,mPageSize,tags[position].parentTagId,callback = {})
        })

    }


    private fun isCurTagSelect(pos:Int):Boolean{
        return mMarkAdapter?.data?.get(pos)?.itemStatus?.select == true
    }

    private fun setCurTagSelectStatus(pos: Int) {
        mMarkAdapter?.data?.get(pos)?.itemStatus?.select = false
        mMarkAdapter?.data?.get(pos)?.itemStatus?.status = Status.IDLE
        mMarkAdapter?.notifyItemChanged(pos)
    }

    /**
     * 增加分类标签到顶端
     */
    fun addMarkView(tags: ArrayList<Tag>?) {
        if (tags.isNullOrEmpty())return
        // The flow layout is created in the view's context and becomes the music list's header, so
        // the tags scroll with the tracks.
        val googleFlowLayout = GoogleFlowLayout(mRootView?.getViewContext())
        addMarkView(tags,googleFlowLayout)
        mAdapter?.setHeaderView(googleFlowLayout)
    }

    private val mCurTag: Tag?
        get() = selectMarkTag ?: mRootView?.getRootTag()

    private val selectMarkTag: Tag?
        get() {
            val selectTag =  mMarkAdapter?.data?.find { it.itemStatus.select }
            return selectTag
        }

    /**
     * Any playing or preparing row is stopped first. Tapping row 3 plays it; tapping 3 again only
     * stops it and sets the index to -1; tapping 5 then stops 3 and plays 5.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        checkPlayStatusStop()
        if (mCurPlayItemIndex == position) {
            mCurPlayItemIndex = -1
            return
        }
        mCurPlayItemIndex = position
        updateAdapterSelectStatus(adapter as BaseQuickAdapter<IBaseModelEntity, BaseViewHolder>,position)
        playMusic(true, adapter.data[position] as IBaseModelEntity)
    }


    /**
     * Handles only the first row that is PLAYING or PREPARE: it marks that row STOP and
     * unselected, releases the player and returns true. If no row matches, it returns false and
     * does not touch the player.
     */
    fun checkPlayStatusStop():Boolean {
        mAdapter?.data?.forEachIndexed { index, iBaseModelEntity ->
            if (mAdapter?.data?.get(index)?.itemStatus?.status == Status.PLAYING ||mAdapter?.data?.get(index)?.itemStatus?.status == Status.PREPARE){
                mAdapter?.data?.get(index)?.itemStatus?.status = Status.STOP
                mAdapter?.data?.get(index)?.itemStatus?.select =false
                mAdapter?.notifyDataSetChanged()
                playMusic(false,iBaseModelEntity)
                return true
            }
        }
        return false
    }

    /**
     * Requests the next page for whichever tag mCurTag resolves to at that moment.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        mCurTag?.let {
            listRhythmMusic(it.tagId, mPageNum, mPageSize, it.parentTagId, callback = {})
        }
    }

    /**
     * Always releases any existing player and zeroes the suggested window; when play is false it
     * stops there.
     */
    private fun playMusic(play: Boolean, item: IBaseModelEntity?) {
        if (mAudioPlayer != null) {
            mSuggestRhythmStart = 0
            mSuggestRhythmEnd = 0
            mAudioPlayer!!.stop()
            mAudioPlayer = null
            isStop = (false)
        }
        if (play == false) return
        val suggestRhythmStart:Long
        val suggestRhythmEnd:Long
        val url:String
        when(item){
            is Music ->{
                suggestRhythmStart = item.suggestRhythmStart ?:0
                // A missing or zero end becomes Long.MAX_VALUE, so the progress check never stops
                // the track early.
                suggestRhythmEnd = if(item.suggestRhythmEnd ==null ||item.suggestRhythmEnd==0L) Long.MAX_VALUE else item.suggestRhythmEnd
                url = item.musicPath ?:""
            }
            is VideoChooseMusicBean ->{
                suggestRhythmStart = 0
                suggestRhythmEnd =Long.MAX_VALUE
                url = item.musicPath ?:""
            }
            else ->{
                suggestRhythmStart = 0
                suggestRhythmEnd = 0
                url =""
            }
        }

        // The player reports to mHandler, which reads the suggested window stored just below.
        mAudioPlayer = AudioPlayer(mRootView?.getViewContext(), mHandler)
        mSuggestRhythmStart = suggestRhythmStart
        mSuggestRhythmEnd = suggestRhythmEnd
        mAudioPlayer!!.playUrl(url)
        LogUtils.d(TAG,"卡点播放：mSuggestRhythmStart:${mSuggestRhythmStart} mSuggestRhythmEnd:${mSuggestRhythmEnd} url:"+url)
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this presenter.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg == null) return
            when (msg.what) {
                // 播放器准备完成
                2 -> {
                    Log.e(TAG, "${msg.what}")
                    // Both values are divided by 1000 before use: a start of 500 gives 0, so there
                    // is no seek, while 12500 seeks to 12.
                    if ((mSuggestRhythmStart / 1000) > 0) {
                        //跳到建议卡点的开始位置
                        mAudioPlayer?.seekTo((mSuggestRhythmStart / 1000).toInt())
                    }
                }
                // 播放进度
                3 -> {
                    //收到进度后把准备中的条目改为播放中
                    fun changeItemStatus(){
                        // A row moves from PREPARE to PLAYING only when the index is in range and
                        // the progress value is positive, so it changes once, on the first real
                        // progress message.
                        if (mCurPlayItemIndex>=0&&msg.arg1>0&&mAdapter?.data?.size?:0>mCurPlayItemIndex&&mAdapter?.data?.get(mCurPlayItemIndex)?.itemStatus?.status==Status.PREPARE){
                            mAdapter?.data?.get(mCurPlayItemIndex)?.itemStatus?.status = Status.PLAYING
                            mAdapter?.notifyItemChanged(mCurPlayItemIndex)
                        }
                    }
                    changeItemStatus()
                    val time:Int = msg.arg1
                    // With an end of 30000 the limit is 30, so progress 31 stops playback. With
                    // Long.MAX_VALUE the limit is never reached.
                    if (time>mSuggestRhythmEnd/1000&&!isStop()){
                        setStop(true)
                        checkPlayStatusStop()
                        mCurPlayItemIndex = -1
                    }
                    LogUtils.d(TAG,"卡点播放进度：${time} end:${mSuggestRhythmEnd}")
                }
            }
        }
    }

    protected fun isStop(): Boolean {
        return isStop
    }

    protected fun setStop(isStop: Boolean) {
        this.isStop = isStop
    }


    /**
     * Child tags of the given tag are loaded first, then the first page of tracks for the given
     * tag itself, using the current mPageNum.
     */
    fun requestData(tag: Tag) {
        listRhythmMusicTag(tag.tagId.toLong()) {
            addMarkView(ArrayList(it))
            listRhythmMusic(tag.tagId, mPageNum, mPageSize, tag.parentTagId, callback = {})
        }
    }

    /**
     * Stops the playing row, if any, and forgets the playing index, but leaves the list data in
     * place.
     */
    fun stopCurPlay(){
        checkPlayStatusStop()
        mCurPlayItemIndex = -1
   }

    /**
     * Stops playback, empties the list and resets paging, so the next load starts again from page
     * 1.
     */
    fun release(){
        stopAll()
        clearAdapterData()
        mPageNum=1
    }
}
