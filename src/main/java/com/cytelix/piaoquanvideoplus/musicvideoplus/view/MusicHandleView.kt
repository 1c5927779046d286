/*
 * A RelativeLayout that holds three parts: a horizontal row of music tags, one MusicListView per
 * tag stacked in a shared container, and a CardPointAudioLineView waveform made of bars.
 * Construction inflates the layout and requests the tag list; the response fills the tag adapter
 * and creates the list views, which are kept in mMusicContentCache and shown one at a time. Tag
 * clicks switch the visible list or open SerachMusicWindow, whose results come back through
 * ShowSerachWindowListener and MusicHandleViewHandler. Callers store a result with
 * updateAudioLine(result), which posts a message whose handling runs update() to lay out the bars;
 * onProgress then recolors bars as playback advances, and onPlayerCompleted schedules their reset.
 * Music events from the child lists are forwarded to mSelectAudioListener.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.content.Context
import android.graphics.Color
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.SerachMusicWindow
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.musicvideoplus.HandleVideoResult
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.MusicListView.OnSelectMusicListener
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.layoutmanager.CenterLayoutManager
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.adapter.MusicTitleAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.m.AudioMarkContentModel
import com.cytelix.piaoquanvideoplus.view.wave.CardPointAudioLineView
import com.cytelix.piaoquanvideoplus.view.wave.CardPointAudioLineView.OnAudioLineScrollListener
import com.cytelix.piaoquanvideoplus.view.wave.DBData

/**
 * Message codes handled by mHander (MusicHandleViewHandler): redraw the waveform, apply a
 * selection made in the search window, and clear the progress highlight.
 */
const val UPDATE_WAVE_LINE = 0
const val UPDATE_SELECT_MUSIC = 1
const val COMPLETE = 2

class MusicHandleView : RelativeLayout, View.OnClickListener, OnSelectMusicListener {

    interface OnWindowsHandleListener {
        fun onDismiss()

        /*选中条目*/
        fun onItemSelected(item: IBaseModelEntity)
    }

    /**
     * Tag name of the list that receives header music; a list with this name must hold data before
     * the search window can open.
     */
    private val HOT = "热门"

    private var TAG = this.javaClass.simpleName
    /**
     * Parent id passed to listRhythmMusicTag to fetch the top-level tags.
     */
    val TREE_ROOT = 0L
    private val mModel = AudioMarkContentModel()
    /**
     * Amplitude values cycled through by drawWaveLine; mWaveDBV_Cursor is the next index to use
     * and wraps to 0 once it passes the end.
     */
    private val mWaveDBV = Constants.WAVE_DBV
    private var mWaveDBV_Cursor = 0 //当前波动的位置
    /**
     * Maps each tag from the server response to its MusicListView. The keys are the same Tag
     * instances added to the title adapter, so lookups made with an adapter item find their list.
     */
    private var mMusicContentCache: ArrayMap<Tag, MusicListView> = ArrayMap()
    private var mMusicTitleAdapter: MusicTitleAdapter? = null
    private val mSelectedColor: Int = Color.parseColor("#F1B35A")
    /**
     * Set by updateAudioLine(result). update, onProgress and onPlayerCompleted read its
     * muxterInfo, and the last two do nothing while it is null.
     */
    internal var mRet: HandleVideoResult? = null
    var count = 0
    /**
     * Created during construction, so it is bound to the Looper of the thread that builds the
     * view.
     */
    internal var mHander = MusicHandleViewHandler(this)
    /**
     * Outer receiver for music events; every forward uses ?., so events are dropped while it is
     * unset.
     */
    internal var mSelectAudioListener: OnSelectMusicListener? = null
    /**
     * Last material passed to setHeaderMusic or repleaceHeaderMusic; the handler's
     * UPDATE_SELECT_MUSIC branch writes the search selection into it.
     */
    internal var mMaterial: ChooseMaterialModel? = null

    /**
     * All three constructors run the same setup. initMusicTitleAdapter must run before
     * initListener, because initListener registers on mMusicTitleAdapter through ?. and would
     * otherwise attach nothing.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(getImplLayoutId(), this)
        initMusicTitleAdapter()
        initData()
        initListener()
        findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.apply {
            // The left border is 64dp minus one bar pitch (chunk spacing plus chunk width); the
            // right border is 64dp.
            setMinLeftBorder(getDp(64f) - (getChunkSpace() + getChunkWidth()))
            setMinRightBorder(getDp(64f))
        }
    }

    /**
     * Same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs
    ) {
        LayoutInflater.from(context).inflate(getImplLayoutId(), this)
        initMusicTitleAdapter()
        initData()
        initListener()
        findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.apply {
            setMinLeftBorder(getDp(64f) - (getChunkSpace() + getChunkWidth()))
            setMinRightBorder(getDp(64f))
        }
    }

    /**
     * Same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(getImplLayoutId(), this)
        initMusicTitleAdapter()
        initData()
        initListener()
        findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.apply {
            setMinLeftBorder(getDp(64f) - (getChunkSpace() + getChunkWidth()))
            setMinRightBorder(getDp(64f))
        }
    }

    private fun initListener() {
        // Items that are not Tag are ignored. A tag named "搜索" pauses playback and opens the
        // search window without changing the selection. Any other tag becomes the only selected
        // item, and its list becomes the only visible one.
        mMusicTitleAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (adapter.data.get(position) is Tag) {
                    val tag = adapter.data.get(position) as Tag
                    if (tag.tagName?.equals("搜索") == true) {
                        mSelectAudioListener?.onSelectMusicPause()
                        showSerachWindow()
                        return
                    }
                    scrollToScreenMiddle(position)
                    // Clears select on every IBaseModelEntity item, so only the clicked tag stays
                    // highlighted after notifyDataSetChanged.
                    adapter.data?.forEach {
                        if (it is IBaseModelEntity) {
                            it.itemStatus.select = false
                        }
                    }
                    tag.itemStatus.select = true
                    // Hides whichever list is visible, then shows the clicked tag's list; a tag
                    // missing from the cache leaves no list visible.
                    mMusicContentCache?.filter { (it.value as View).visibility == View.VISIBLE }
                        ?.forEach {
                            (it.value as View).visibility = View.GONE
                        }
                    mMusicContentCache?.get(tag)?.visibility = View.VISIBLE
                    adapter?.notifyDataSetChanged()
                    // Resets playing state in every list, not only the hidden one, then reports
                    // exposure for all lists.
                    setDefaultStatus()
                    postExposureData()
                }
            }
        })
        // The separate search button also stops all lists through setStopStatus before opening the
        // window; the tag path above does not.
        findViewById<LinearLayout>(R.id.ll_serach)?.setOnClickListener(
            object : OnClickListener {
                override fun onClick(view: View?) {
                    mSelectAudioListener?.onSelectMusicPause()
                    setStopStatus()

                    showSerachWindow()
                }
            })
    }

    private fun showSerachWindow() {
        // Opens SerachMusicWindow only for a tag named HOT whose list returns non-null data.
        // Before the tag request succeeds, or when no such tag exists, nothing opens. The same tag
        // is passed to both the window and the listener.
        mMusicContentCache?.forEach { (key, value) ->
            if (key?.tagName?.equals(HOT) == true) {
                if (value?.getData() != null) {
                    mSelectAudioListener?.openSerachWindow()
                    SerachMusicWindow.show(
                        context,
                        key,
                        ShowSerachWindowListener(key, this)
                    )
                }
            }
        }
    }

    private fun initData() {
        // The spinner shown here is hidden in requestComplete.
        findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        // On success the tag list fills the title row first and then creates the per-tag lists; a
        // null list leaves both empty.
        mModel?.listRhythmMusicTag(TREE_ROOT, object : BaseResponseSubscriber<List<Tag>>() {
            override fun responseOnNext(t: List<Tag>?) {
                LogUtils.d(TAG, t.toString())
                handleTagListContent(t)
                handleTagMusicListContent(t)
            }

            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                LogUtils.d(TAG, "responseOnError=$message")
            }

            override fun requestComplete() {
                super.requestComplete()
                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                LogUtils.d(TAG, "requestComplete")
            }
        })
    }

    private fun handleTagListContent(t: List<Tag>?) {
        t?.let {
            if (it.isNotEmpty()) {
                // The first tag is pre-selected to match handleTagMusicListContent, which makes
                // only the list at index 0 visible.
                it.get(0).apply {
                    itemStatus.select = true
                }
            }
            mMusicTitleAdapter?.addData(it)
            mMusicTitleAdapter?.notifyDataSetChanged()
        }
    }

    private fun handleTagMusicListContent(t: List<Tag>?) {
        // Creates one MusicListView per tag in the shared container, with this view as its
        // listener, so child events pass through the onClickMusic and onSelectMusic overrides
        // below.
        t?.forEachIndexed { index, tag ->
            var listView = MusicListView(tag, context)
            findViewById<RelativeLayout>(R.id.music_serach_list_view)?.addView(listView)
            listView.setSelectMusicListener(this)
            listView.visibility = if (index == 0) View.VISIBLE else View.GONE
            mMusicContentCache?.put(tag, listView)
        }
    }

    private fun initMusicTitleAdapter() {
        // scrollToScreenMiddle needs this CenterLayoutManager and does nothing with any other
        // layout manager.
        findViewById<RecyclerView>(R.id.music_title_recycler_view).layoutManager = CenterLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        mMusicTitleAdapter = MusicTitleAdapter(null)
        findViewById<RecyclerView>(R.id.music_title_recycler_view).adapter =
            mMusicTitleAdapter
    }

    /**
     * Called on each title click; it scrolls only when the row's layout manager is a
     * CenterLayoutManager, and passes it a fresh RecyclerView.State.
     */
    fun scrollToScreenMiddle(position: Int) {
        if (findViewById<RecyclerView>(R.id.music_title_recycler_view)?.layoutManager is CenterLayoutManager) {
            findViewById<RecyclerView>(R.id.music_title_recycler_view)?.layoutManager?.let {
                (it as CenterLayoutManager)
                    .smoothScrollToPosition(
                        findViewById(R.id.music_title_recycler_view),
                        RecyclerView.State(),
                        position
                    )
            }
        }
    }

    fun getImplLayoutId(): Int {
        return R.layout.window_music_handle
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun onClick(v: View?) {
    }

    /**
     * If the waveform already holds bars, only exposure is reported; otherwise the bars are
     * rebuilt through updateAudioLine. getDBData() is dereferenced with !!, so the wave view must
     * exist in the layout.
     */
    fun startDrawAudioLine() {
        if (findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.getDBData()!!.size > 0) {
            postExposureData()
        } else {
            updateAudioLine()
        }
    }

    /**
     * Recreates the wave view and queues UPDATE_WAVE_LINE with no delay, so update(mRet) runs on a
     * later pass of the handler's queue rather than inside this call.
     */
    fun updateAudioLine() {
        findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.recreate()
        mHander?.sendEmptyMessageDelayed(UPDATE_WAVE_LINE, 0)
    }

    /**
     * Appends one bar with the next amplitude from mWaveDBV and wraps the cursor: with 50 values,
     * the 51st call resets the cursor to 0 and reuses the first value. The defaults are color -1
     * and isAdd 1.
     */
    private fun drawWaveLine(@ColorInt color: Int = -1, isAdd: Int = 1) {
        if (mWaveDBV_Cursor > mWaveDBV.size - 1) {
            mWaveDBV_Cursor = 0
        }
        findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.update(
            DBData(
                mWaveDBV[mWaveDBV_Cursor],
                color,
                isAdd
            )
        )
        mWaveDBV_Cursor++
    }

    /**
     * Stores the result that update, onProgress and onPlayerCompleted read, then redraws.
     */
    fun updateAudioLine(result: HandleVideoResult?) {
        mRet = result
        updateAudioLine()
    }

    /**
     * Wraps the caller's listener. On touch down it first stops all lists; on release it forwards
     * the start time and then logs report 72.
     */
    fun setAudioLineScrollListener(listener: OnAudioLineScrollListener) {
        findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.let {
            it.setAudioLineScrollListener(object : OnAudioLineScrollListener {
                override fun onAudioLineDown() {
                    setStopStatus()
                    listener.onAudioLineDown()
                }

                override fun onAudioLineUp(curTjStartPointTime: Long) {
                    listener.onAudioLineUp(curTjStartPointTime)
                    logReport(72)
                }
            })
        }
    }

    fun setAudioSelectListener(listener: OnSelectMusicListener) {
        mSelectAudioListener = listener
    }

    /**
     * Sets the duration text and lays out the bars in three runs: lead-in bars in cEAEAEA for the
     * start offset, then midCount bars in c676F6F filling the border width for the whole merged
     * duration, then trailing cEAEAEA bars. It then scrolls so the first mid bar lines up with the
     * start offset.
     */
    fun update(result: HandleVideoResult?) {
        val muxterInfo = result?.muxterInfo
        val totalDuration = muxterInfo?.mergeTotalDuration
        // The duration is divided by 1000 and rounded with rint, so 12600 gives 13 and an exact
        // 12500 rounds to the even 12; a null duration counts as 0.
        findViewById<TextView>(R.id.tv_video_duration).text = Utils.formatSeconds(
            Math.rint(((totalDuration ?: 0) / 1000f).toDouble()).toFloat().toLong()
        ).toString()
        //计算屏幕能展示的折线数量

        val oneLineWidth =
            findViewById<CardPointAudioLineView>(R.id.pcm_wave_view).getChunkSpace() +
                    findViewById<CardPointAudioLineView>(R.id.pcm_wave_view).getChunkWidth()

        // Posted on rl_border so that measuredWidth is read after layout; a width of 0 gives
        // midCount 0, so no mid bars are drawn.
        findViewById<RelativeLayout>(R.id.rl_border)?.post(object : Runnable {
            override fun run() {
                findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.recreate()
                // Example: a width of 600 px with a bar pitch of 6 gives midCount 100. A merged
                // duration of 30000 then gives everyPointDuration 300, a tjStartTime of 6000000
                // gives startCount 6000000/300/1000 = 20, and a totalAudioPointDuration of 3000
                // gives endCount 10.
                val midCount =
                    ((findViewById<RelativeLayout>(R.id.rl_border)?.measuredWidth ?: 0) / oneLineWidth).toInt()
                val everyPointDuration = totalDuration?.toFloat()?.div(midCount)
                //音频开始处占位
                val startCount = ((muxterInfo?.tjStartTime
                    ?: 0).div(everyPointDuration ?: 1F) / 1000).toFloat()
                //末尾处占位
                val endCount =
                    (muxterInfo?.totalAudioPointDuration ?: 0).div(everyPointDuration ?: 1F)

                LogUtils.d(
                    TAG,
                    "drawLineCount： startCount=$startCount midCount=$midCount endCount=$endCount"
                )
                // Only the integer part of startCount and endCount is drawn, so 2.7 draws 2 bars.
                if (startCount > 0) {
                    for (i in 0 until startCount.toInt()) {
                        drawWaveLine(context.getColor(R.color.cEAEAEA))
                    }
                }
                for (i in 0 until midCount) {
                    // The first mid bar is drawn with isAdd 273; every other bar uses the default
                    // of 1.
                    if (i == 0) {
                        drawWaveLine(context.getColor(R.color.c676F6F), 273)
                    } else {
                        drawWaveLine(context.getColor(R.color.c676F6F))
                    }
                }
                if (endCount > 0) {
                    for (i in 0 until endCount.toInt()) {
                        drawWaveLine(context.getColor(R.color.cEAEAEA))
                    }
                }
                // The scroll offset uses the fractional startCount: 2.7 bars at pitch 6 gives 16
                // px, even though only 2 lead-in bars were drawn.
                findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.apply {
                    scrollToTjStartPoint(
                        (startCount * oneLineWidth).toInt(),
                        oneLineWidth,
                        everyPointDuration ?: 1f,
                        midCount
                    )
                }
            }
        })

    }

    override fun onClickMusic(music: IBaseModelEntity) {
        mSelectAudioListener?.onClickMusic(music)
    }

    /**
     * Resets every list to its default state before forwarding; onClickMusic above forwards
     * without any reset.
     */
    override fun onSelectMusic(music: IBaseModelEntity) {
        setAllStatusToDefault()
        mSelectAudioListener?.onSelectMusic(music)
    }

    /**
     * Runs the interface's default onSelectMusicPause, then forwards.
     */
    override fun onSelectMusicPause() {
        super.onSelectMusicPause()
        mSelectAudioListener?.onSelectMusicPause()
    }

    /**
     * Calls setAllStatusToDefault on every MusicListView child of the shared container; children
     * of other types are skipped.
     */
    fun setAllStatusToDefault() {
        if (findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount > 0) {
            for (index in 0 until findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount) {
                findViewById<RelativeLayout>(R.id.music_serach_list_view).getChildAt(index)
                    .let { view ->
                        if (view is MusicListView) {
                            view.setAllStatusToDefault()
                        }
                    }
            }
        }
    }

    /**
     * Remembers the material and posts a SetHeaderMusicRunnable to each list tagged HOT, so
     * addHeaderMusic runs later on the view's queue rather than inside this call. If no lists
     * exist yet, only mMaterial is stored.
     */
    fun setHeaderMusic(material: ChooseMaterialModel?) {
        mMaterial = material
        LogUtils.e(TAG, "setHeaderMusic=${material == null}")
        if (findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount > 0) {
            for (index in 0 until findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount) {
                findViewById<RelativeLayout>(R.id.music_serach_list_view).getChildAt(index)
                    .let { view ->
                        if (view is MusicListView && view.getTag()?.tagName.equals(HOT)) {
                            view.post(SetHeaderMusicRunnable(view, material))
                            LogUtils.e(TAG, "setHeaderMusic=${HOT}")
                        }
                    }
            }
        }
    }

    /**
     * Uses the same lookup as setHeaderMusic but calls repleaceHeaderMusic directly; the handler's
     * UPDATE_SELECT_MUSIC branch calls this after changing mMaterial.
     */
    fun repleaceHeaderMusic(material: ChooseMaterialModel?) {
        mMaterial = material
        if (findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount > 0) {
            for (index in 0 until findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount) {
                findViewById<RelativeLayout>(R.id.music_serach_list_view).getChildAt(index)
                    .let { view ->
                        if (view is MusicListView && view.getTag()?.tagName.equals(HOT)) {
                            view?.repleaceHeaderMusic(material)
                        }
                    }
            }
        }
    }

    /**
     * Calls setDefaultStatus on each list, the same per-list call made by setDefaultStatus below;
     * setStopStatus calls each list's stopPlay instead.
     */
    fun stopPlay() {
        if (findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount > 0) {
            for (index in 0 until findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount) {
                findViewById<RelativeLayout>(R.id.music_serach_list_view).getChildAt(index)
                    .let { view ->
                        if (view is MusicListView) {
                            view.setDefaultStatus()
                        }
                    }
            }
        }
    }

    /**
     * Used before the search window opens and on waveform touch down; it calls stopPlay on every
     * MusicListView.
     */
    fun setStopStatus() {
        if (findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount > 0) {
            for (index in 0 until findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount) {
                findViewById<RelativeLayout>(R.id.music_serach_list_view).getChildAt(index)
                    .let { view ->
                        if (view is MusicListView) {
                            view.stopPlay()
                        }
                    }
            }
        }
    }

    /**
     * Reports exposure for every list, visible or not, after a tag switch or when bars already
     * exist.
     */
    private fun postExposureData() {
        if (findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount > 0) {
            for (index in 0 until findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount) {
                findViewById<RelativeLayout>(R.id.music_serach_list_view).getChildAt(index)
                    .let { view ->
                        if (view is MusicListView) {
                            view.postExposureData()
                        }
                    }
            }
        }
    }

    private fun setDefaultStatus() {
        if (findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount > 0) {
            for (index in 0 until findViewById<RelativeLayout>(R.id.music_serach_list_view).childCount) {
                findViewById<RelativeLayout>(R.id.music_serach_list_view).getChildAt(index)
                    .let { view ->
                        if (view is MusicListView) {
                            view.setDefaultStatus()
                        }
                    }
            }
        }
    }

    /**
     * Colors bars in theme_color from startIndex through endIndex, where endIndex is capped at
     * midCount bars past the start. It returns early when total <= 0 so the percentage never
     * divides by zero, and it does nothing while mRet is null.
     */
    fun onProgress(pro: Long, total: Long = 1) {
        if (total <= 0) {
            return
        }
        if (mRet != null) {
            //计算屏幕能展示的折线数量
            val muxterInfo = mRet!!.muxterInfo
            val totalDuration = muxterInfo?.mergeTotalDuration

            val oneLineWidth =
                findViewById<CardPointAudioLineView>(R.id.pcm_wave_view).getChunkSpace() +
                        findViewById<CardPointAudioLineView>(R.id.pcm_wave_view).getChunkWidth()
            val midCount =
                ((findViewById<RelativeLayout>(R.id.rl_border)?.measuredWidth ?: 0) / oneLineWidth).toInt()
            val everyPointDuration = totalDuration?.toFloat()?.div(midCount)
            var startCount = ((muxterInfo?.tjStartTime
                ?: 0).div(everyPointDuration ?: 1F) / 1000).toFloat()
            // A non-negative scroll index from the wave view replaces the start offset computed
            // from tjStartTime.
            if (findViewById<CardPointAudioLineView>(R.id.pcm_wave_view).mCurScrollStartIndex >= 0)
                startCount =
                    findViewById<CardPointAudioLineView>(R.id.pcm_wave_view).mCurScrollStartIndex
                        .toFloat()
            val endCount =
                muxterInfo?.totalAudioPointDuration?.div(everyPointDuration ?: 1F)
            // Example: pro 15000 of total 30000 gives d = 50.5. With midCount 100, progressCount =
            // 100 * 0.505 + 0.5 = 51.0, so from startIndex 20 the bars 20 through 71 inclusive are
            // colored.
            val d = pro.toFloat() / total * 100 + 0.5
            val progressCount = midCount * (d.toFloat() / 100f) + 0.5
            LogUtils.d(TAG, "line progress=$progressCount startCount=$startCount d=$d midCount=$midCount")
            // startIndex uses the scroll index only when it is above 0. A value of exactly 0 falls
            // back to startCount, which the check above has already set to 0.
            var startIndex = startCount.toInt()
            if ((findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.mCurScrollStartIndex
                    ?: 0) > 0) {
                startIndex =
                    findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.mCurScrollStartIndex
                        ?: 0
            }
            var endIndex = midCount + startIndex

            // When start plus progress passes the last visible bar, endIndex stays at startIndex +
            // midCount; otherwise it is cut to the progress. At completion progressCount exceeds
            // midCount, so the full range is lit.
            if (startIndex + progressCount > endIndex) {
            } else {
                endIndex = startIndex + progressCount.toInt()
            }
            LogUtils.d(
                TAG,
                "startIndex=$startIndex curTjStartPointTime=${findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.mCurScrollStartIndex} progress=$progressCount endIndex=$endIndex"
            )
            findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)?.let { view ->
                view.getDBData().forEachIndexed { index, data ->
                    if (startIndex <= index && endIndex >= index) {
                        // Only bars that are not already theme_color are changed, and the view is
                        // invalidated only when a color actually changes.
                        if (data.color == null || data.color != this@MusicHandleView.context.getColor(
                                R.color.theme_color
                            )
                        ) {
                            data.color = this@MusicHandleView.context.getColor(R.color.theme_color)
                            view.invalidate()
                        }
                    }
                }
            }
        }
    }

    /**
     * Lights the whole range through onProgress(total, total). It then replaces any pending
     * COMPLETE message with a fresh one 500 ms later, so repeated completions schedule only a
     * single reset of the highlight.
     */
    fun onPlayerCompleted() {
        if (mRet != null) {
            val muxterInfo = mRet!!.muxterInfo
            val totalDuration = muxterInfo?.mergeTotalDuration
            LogUtils.d(TAG, "line progress onPlayerCompleted---")
            totalDuration?.let {
                onProgress(it,it)
            }
            mHander.removeMessages(COMPLETE)
            mHander.sendEmptyMessageDelayed(COMPLETE, 500)
        }
    }

}
