/*
 * A composite recording-and-playback panel that inflates a layout holding a wave view, a draggable
 * scroll line, a play button and a time label. While a part is being recorded, handler messages
 * append bars from a fixed height table at a pace that fills the wave width in 600 seconds, and
 * they refresh the time label every 100 ms until that cap fires a stop callback. Playback hands
 * the same handler to an AudioPlayer and then plays either one merged file from the CreatePart or
 * the part list in sequence. The position of the current part is added to the finished parts'
 * total to drive the scroll line. Each bar is tagged with the part count at draw time, so the last
 * part's bars can be selected, deleted and cached. Call setDataSource before initWaveData or any
 * playback, because those read the part list.
 */
package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytelix.core.audio.AudioUtils
import com.cytelix.core.player.AudioPlayer
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice
import com.cytelix.piaoquanvideoplus.videocreate.muxer.MP3Muxer
import com.cytelix.piaoquanvideoplus.videocreate.record.WaveUpdateTimerutils
import com.cytelix.piaoquanvideoplus.videocreate.voice.AudioPlayerManager
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice
import com.cytelix.piaoquanvideoplus.view.clipview.ScrollLine
import com.cytelix.piaoquanvideoplus.view.wave.AudioRecordView
import com.cytelix.piaoquanvideoplus.view.wave.DBData
import java.io.File
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Drawing and timing state lives in plain fields that the main-thread handler reads and writes, so
 * most methods here expect to be called on the UI thread.
 */
class WaveControlView : RelativeLayout {
    /**
     * 缓存播放列表
     */
    private var mPlayLists: CopyOnWriteArrayList<RecordPartVoice>? = null

    /**
     * Index into mPlayLists of the part being played. Callers set it before playNext, which reads
     * this field rather than its own argument.
     */
    private var mPlayIndex = 0
    /**
     * Milliseconds covered by parts already finished. It is added to mCurPartProgress to place the
     * scroll line, and it is reset to 0 when the list runs out.
     */
    private var mPlayerProgress: Long = 0
    /**
     * Millisecond position inside the current part, as last reported by the player in a what 3
     * message.
     */
    private var mCurPartProgress: Long = 0
    private var TAG = WaveControlView::class.java.simpleName
    /**
     * Recording cap in seconds. It is compared with getAllDuration() / 1000, so 600 means 600,000
     * ms.
     */
    private val RECORD_MAX_TIME = 600.0f

    private var mMediaPlay: AudioPlayer? = null

    /**
     * Bar heights that drawWaveLine cycles through, wrapping to the start after the last entry.
     */
    private var mWaveDBV: List<Int> = Constants.WAVE_DBV
    /**
     * Next index into mWaveDBV. drawWaveLine resets it to 0 once it passes the end.
     */
    private var mWaveDBV_Cursor = 0
    /**
     * Set by handlePause and cleared by handleResume and handleStop. It decides whether the play
     * button resumes the player or starts again from the first part.
     */
    @Volatile
    private var isPause = false;
    /**
     * Pending seek in whole seconds, set by dragging the scroll line. It is applied on the next
     * prepared message or the next play tap, and while it is nonzero a merged-file completion
     * doesn't reset the panel.
     */
    @Volatile
    private var mSeekValue = 0
    /**
     * Gate that lets a completion message advance to the next part only once per prepared part. It
     * is cleared after advancing and during seekTo, and set again on prepared or when the finger
     * leaves the scroll line.
     */
    @Volatile
    private var isPrepared = false;

    private var mSelectedColor = Color.parseColor("#F1B35A")
    private var mCurDB = 0
    // 每条波形所占的宽度
    private var mDelayedWaveTime = getDp(2.0f).toFloat()
    /**
     * The three message codes differ from the player's codes 0, 2 and 3, which share this handler.
     */
    private var HANDLER_PCM_UPDATE = 5
    private var HANDLER_RECORD_WAVE_PROGRESS = 6
    private var HANDLER_RECORD_TIPS_PROGRESS = 7
    private var count = 0;
    private var mCurPlayUrl = "";
    /**
     * Given in setPCMData and invoked from the tips loop on the handler's thread once total
     * duration reaches RECORD_MAX_TIME.
     */
    private var mRecordForceStopCallback: (() -> Unit)? = null

    /**
     * When its tempRecordMergedVoice is non-null, playback and seeking use that single file
     * instead of mPlayLists.
     */
    private var mCreatePart: CreatePart? = null
    /**
     * Pixel width of the wave view. It stays 0 until getWaveWidth reads it after layout, and
     * getNeedDrawWaveCount depends on it.
     */
    private var mWaveWidth = 0


    private lateinit var mHandler: Handler

    private var mTimer: WaveUpdateTimerutils? = null

    /**
     * All constructors chain to the three-argument one. The init block below runs before that
     * body, so mHandler exists before the layout is inflated.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    init {
        // Handler() binds to the looper of the constructing thread. It receives the player's
        // progress, completion and prepared messages as well as this view's own recording ticks.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                // 3: 播放进度
                if (msg?.what == 3) {
                    // Example: with an earlier part of 5000 ms finished and the current part at
                    // 1200 ms, the total is 6200 ms. Totals at or beyond getAllDuration() are
                    // ignored, so the scroll line never runs past its end.
                    mCurPartProgress = msg.arg1.toLong()
                    val totalProgress = (mPlayerProgress + mCurPartProgress)
                    if (totalProgress >= getAllDuration()) {
                        //已经大于总长度了
                        LogUtils.d(TAG,"播放进度 超出了播放总进度")
                        return
                    }

                    // The scroll line receives whole seconds, the total in seconds and the raw
                    // milliseconds.
                    findViewById<ScrollLine>(R.id.scroll_line).setProgress(
                        totalProgress / 1000,
                        (getAllDuration() / 1000).toInt(),
                        totalProgress.toInt()
                    )
                    LogUtils.d(TAG,"播放进度 当前 ${mCurPartProgress} 总进度${totalProgress} ${mPlayerProgress}")
                } else if (msg?.what == 0) {
                    // 0: 播放完成
                    if (mCreatePart?.tempRecordMergedVoice != null){
                        //单首情况下处理
                        if (mSeekValue == 0){
                            // This branch is for the single merged file. The panel is reset only
                            // when no seek is pending, and the return stops the merged file from
                            // taking the part-advance path below.
                            this@WaveControlView.playComplete()
                        }
                        return
                    }
                    //保证只响应一次
                    if (!isPrepared){
                        return
                    }
                    // The finished part is counted by its last reported position
                    // (mCurPartProgress), not by its stored duration.
                    ++mPlayIndex
                    this@WaveControlView.mPlayerProgress=this@WaveControlView.mPlayerProgress+mCurPartProgress
                    LogUtils.d(TAG,"HANDLER_COMPLETE mPlayerProgress ${this@WaveControlView.mPlayerProgress}")
                    this@WaveControlView.playNext(mPlayIndex)
                    isPrepared = false
                } else if (msg?.what == 2) {
                    // 2: 准备完成
                    LogUtils.d(TAG, "准备播放")
                    this@WaveControlView.updataPlayIconStatus(true)
                    isPrepared = true
                    if (mSeekValue > 0){
                        mMediaPlay?.seekTo(mSeekValue*1000)
                        mSeekValue = 0;
                    }

                } else if (msg?.what == HANDLER_PCM_UPDATE) {
                    // Draws one bar immediately. startPlayWave sends this without delay.
                    this@WaveControlView.drawWaveLine()
                } else if (msg?.what == HANDLER_RECORD_WAVE_PROGRESS) {
                    // Self-rescheduling loop. It draws one bar every updateWaveTime() ms and stops
                    // once the bar count exceeds getNeedDrawWaveCount(). Example: width 720 px,
                    // bar 4 px and 2 parts give (720 - 8) / 4 = 178 bars, so the delay is 1000 ×
                    // 600 / 178 = 3370 ms.
                    LogUtils.d(
                        TAG,
                        " WaveCount()=${this@WaveControlView.getDBData().size}/${getNeedDrawWaveCount()} 延迟=${updateWaveTime().toLong()}"
                    )
                    if (this@WaveControlView.getDBData().size > getNeedDrawWaveCount()) {
                        return
                    }
                    sendEmptyMessageDelayed(
                        HANDLER_RECORD_WAVE_PROGRESS,
                        this@WaveControlView.updateWaveTime().toLong()
                    )
                    this@WaveControlView.drawWaveLine()

                } else if (msg?.what == HANDLER_RECORD_TIPS_PROGRESS) {
                    // The next tick is queued before the check, so after the cap the callback
                    // repeats every 100 ms until stopPlayWave removes these messages.
                    sendEmptyMessageDelayed(HANDLER_RECORD_TIPS_PROGRESS, 100)
                    if (this@WaveControlView.updateTips()) {
                        mRecordForceStopCallback?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Appends one bar using the next table height, color -1 and a marker equal to the part count
     * (or 1 when there are no parts). It moves the cursor forward afterwards.
     */
    private fun drawWaveLine() {
        if (mWaveDBV_Cursor > mWaveDBV.size - 1) {
            mWaveDBV_Cursor = 0
        }
        findViewById<AudioRecordView>(R.id.pcm_wave_view).update(
            DBData(
                mWaveDBV[mWaveDBV_Cursor],
                -1,
                mPlayLists?.takeIf { it.size != 0 }?.size ?: 1
            )
        )
        mWaveDBV_Cursor++
    }

    /**
     * Posts to the main thread to show the stopped icon, put the scroll line back at 0 and give up
     * audio focus. It leaves mPlayIndex and the player untouched.
     */
    private fun playComplete() {
        ThreadUtils.runMainThread() {
            this@WaveControlView.updataPlayIconStatus(false)
            LogUtils.d(TAG,"mPlayerProgress $mPlayerProgress")

            this@WaveControlView.initScrollLine()
            this@WaveControlView.releaseAudioFocus()
        }
    }

    /**
     * seekValue is in milliseconds. In merged mode, index 0 plays the merged file and any higher
     * index means it has finished, so the panel resets and the player is discarded. In list mode,
     * an index past the end resets in the same way. Otherwise the part at mPlayIndex is played if
     * its file exists; a missing file starts nothing and sends no message.
     */
    private fun playNext(playIndex: Int, seekValue: Long? = 0) {
        if (mMediaPlay == null) {
            initAudioPlayer()
        }

        if (mCreatePart!=null && mCreatePart!!.tempRecordMergedVoice != null ){
            if (playIndex >= 1) {
                ThreadUtils.runMainThread() {
                    this@WaveControlView.updataPlayIconStatus(false)
                    mPlayIndex = 0
                    mPlayerProgress= 0
                    LogUtils.d(TAG,"mPlayerProgress $mPlayerProgress")
                    this@WaveControlView.initScrollLine()
                    this@WaveControlView.releaseAudioFocus()
                    mMediaPlay?.stop()
                    mMediaPlay = null;
                }
            }else{
                //单首情况下处理
                if (File(mCreatePart?.tempRecordMergedVoice!!.path).exists()){
                    // mCurPlayUrl records the playing path, and seekTo compares against it to seek
                    // in place instead of reloading.
                    mMediaPlay?.playUrl(mCreatePart!!.tempRecordMergedVoice!!.path)
                    mCurPlayUrl = mCreatePart?.tempRecordMergedVoice?.path ?: ""
                    // A zero or null offset plays from the start.
                    if (seekValue != 0L && seekValue != null) {
                        val seekTime = seekValue.toInt()
                        mMediaPlay?.seekTo(seekTime)
                    }
                }
            }
        }else if (playIndex >= (mPlayLists?.size ?: 0)) {
            ThreadUtils.runMainThread() {
                this@WaveControlView.updataPlayIconStatus(false)
                mPlayIndex = 0
                mPlayerProgress= 0
                LogUtils.d(TAG,"mPlayerProgress $mPlayerProgress")
                this@WaveControlView.initScrollLine()
                this@WaveControlView.releaseAudioFocus()
                mMediaPlay?.stop()
                mMediaPlay = null;
            }
        } else {
            val partVoice = mPlayLists?.get(mPlayIndex)
            // Example: with three parts and mPlayIndex 1, the second part's path is played and
            // becomes mCurPlayUrl.
            partVoice?.let { vioce ->
                vioce.path?.takeIf { File(it).exists() }?.let {
                    mMediaPlay?.playUrl(it)
                    mCurPlayUrl = it;
                    if (seekValue != 0L && seekValue != null) {
                        val seekTime = seekValue.toInt()
                        mMediaPlay?.seekTo(seekTime)
                    }
                }
            }
        }

    }

    /**
     * Rebuilds the wave from cache. The last part's dbDatas holds the whole bar list, because
     * inCacheDBData stores everything there.
     */
    fun resumeDBDatas() {
        findViewById<AudioRecordView>(R.id.pcm_wave_view).recreate()
        // This is null when there is no list or the list is empty, and in that case no bars are
        // replayed and the scroll line keeps its visibility.
        val fetchLastDBData = if (mPlayLists?.size ?:0 > 0) {
            mPlayLists?.get(mPlayLists!!.size - 1)?.dbDatas
        } else {
            null
        }
        if (mPlayLists?.size ?:0 >0){
            fetchLastDBData?.forEach {
                //数据还原
                it.fft = it.oldHeight ?: Random().nextInt(30000);
                // Each cached bar gets its height back from oldHeight, or a random value below
                // 30000 when oldHeight is null, before it is re-added.
                findViewById<AudioRecordView>(R.id.pcm_wave_view).update(it)
            }
            showScrollLine(true)
        }
        updateRecordTime()
        changeRecordProgress()
        updateScrollLine()
        // post defers the reset to a later pass of the message loop, after the width changes above
        // have been queued.
        findViewById<ScrollLine>(R.id.scroll_line)?.post {
            initScrollLine()
        }
    }

    /**
     * Needs mPlayLists already set, since resumeDBDatas reads it to find the cached bars.
     */
    fun initWaveData(createPart: CreatePart) {
        mCreatePart = createPart;
        resumeDBDatas();
    }

    /**
     * Puts the scroll line at 0 out of the current total, in seconds.
     */
    fun initScrollLine() {
        findViewById<ScrollLine>(R.id.scroll_line).setProgress(
            0,
            (getAllDuration() / 1000).toInt(),
            0
        )
    }

    private fun updateRecordTime() {
        // The label is capped at 600,000 ms. Example: a total of 605,000 ms is shown as 600,000.
        val totalTime = getAllDuration().let { if (it / 1000 >= RECORD_MAX_TIME) (RECORD_MAX_TIME * 1000).toLong() else it };
        findViewById<TextView>(R.id.tv_record_time)
            .text =
            getAllAudioDuration((totalTime).toInt())

    }

    /**
     * Inflation has to come first, because both setup calls look up views from the inflated
     * layout.
     */
    fun init(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_video_create_voice_wave_control_view, this)
        initClickHandle()
        initScrollListener()
    }

    private fun initScrollListener() {
        findViewById<ScrollLine>(R.id.scroll_line).addOnScrollProgressCallback(
            object : ScrollLine.OnScrollLineListener {
                override fun onStartProgress(progress: Int) {
                    // progress passes through Utils.range with 0 and the total in milliseconds.
                    // The seek label is capped at 600 seconds.
                    val allDuration = getAllDuration()
                    val range = Utils.range(progress, 0f, allDuration.toFloat())
                    LogUtils.d(
                        TAG,
                        "进度：$progress range:$range $allDuration ${
                            Voice.formatVoiceDuration(
                                allDuration.toInt()
                            )
                        }"
                    )
                    if (range/1000 >= RECORD_MAX_TIME){
                        //最大10分钟
                        findViewById<ScrollLine>(R.id.scroll_line)
                            .updateSeekText(Voice.formatVoiceDuration(RECORD_MAX_TIME.toInt()*1000))
                    }else{
                        findViewById<ScrollLine>(R.id.scroll_line)
                            .updateSeekText(Voice.formatVoiceDuration(range.toInt()))
                    }
                    // The chosen point is always stored as a pending seek in seconds.
                    mSeekValue = range.toInt() / 1000
                    // This reduces to "a player exists and is playing": only then is the seek
                    // applied at once, otherwise it waits in mSeekValue.
                    if (mMediaPlay != null && (mMediaPlay == null || mMediaPlay!!.isPlaying)) {
                        seekTo(range.toInt() / 1000)
                    }
                }

                // Re-arms the completion gate that seekTo cleared, so the part end after a drag
                // can still advance.
                override fun onUp() {
                    isPrepared=true
                }

            })
    }


    /**
     * to is in seconds. Merged mode restarts the merged file at to × 1000 ms. List mode clears the
     * pending seek, maps to onto a part and offset with findSeekValues, and then either seeks in
     * place when that part is already loaded or starts it at the offset.
     */
    fun seekTo(to:Int){
        isPrepared = false
        if (mCreatePart!=null && mCreatePart!!.tempRecordMergedVoice != null ){
            if (mCreatePart!!.tempRecordMergedVoice!!.path.isNotEmpty()){
                mPlayIndex =0
                if (mMediaPlay == null) {
                    initAudioPlayer()
                    playNext(mPlayIndex, to.toLong()*1000)
                }else{
                    playNext(0, to.toLong()*1000)
                }
                isPrepared =true
            }
            // With a merged voice whose path is empty, nothing plays and isPrepared stays false.
            return
        }

        mSeekValue = 0
        val findSeekValues = findSeekValues(to.toLong())
        LogUtils.d(TAG,"找到了对应的 seek 的点：${findSeekValues}")
        // A missing index falls back to the first part.
        mPlayIndex = findSeekValues.index ?: 0

        if(findSeekValues.path == mCurPlayUrl){
            mMediaPlay?.seekTo(findSeekValues.seekValue.toInt()*1000);
        }else{
            playNext(mPlayIndex, findSeekValues.seekValue*1000);
        }

    }

    /**
     * Maps a second offset onto part index, path and in-part second. Durations are microseconds
     * divided to whole seconds, and a missing stored duration is read from the file. As a side
     * effect it may set mPlayerProgress to the milliseconds before the found part.
     */
    private fun findSeekValues(value: Long): SeekValue {
        var seekValue = SeekValue("", 0)
        var totalDuration: Long = 0;
        var i = 0;
        if (mPlayLists != null) {
            for (partVoice in mPlayLists!!) {
                val curDuration =if (partVoice.duration>0) partVoice.duration/1000000 else VideoUitls.getDuration(
                    partVoice.path
                )/1000000
                LogUtils.d(TAG,"path:${partVoice.path}：duration${curDuration}")
                // The first part is taken directly when it is longer than value. mPlayerProgress
                // is not touched on this path.
                if(i == 0 && curDuration> value){
                    return SeekValue(partVoice.path,value,i,curDuration);
                }
                // Example with parts of 10, 8 and 5 s and value 14: the first part fails, then 10
                // + 8 ≥ 14 picks index 1 at offset 4 and sets mPlayerProgress to 10,000. The
                // offset becomes curDuration - 1 only when value doesn't pass the part's start.
                if (totalDuration + curDuration >= value) {
                    // While nothing has played and the first part matches, mPlayerProgress is left
                    // at 0.
                    if (mPlayerProgress >0 || i>0){
                        mPlayerProgress=totalDuration*1000;
                    }
                    //找到值最近的那个
                    val findValue = if (totalDuration + curDuration - value >= curDuration) curDuration-1 else value-totalDuration;
                    LogUtils.d(TAG, "findSeekValues mPlayerProgress= "+mPlayerProgress+" "+totalDuration+" index=${i} value= ${value} seek=${findValue} curDuration=${curDuration}");

                    return SeekValue(partVoice.path, findValue,i,curDuration)
                } else {
                    // The last part seen is kept so that a value past the total lands on the last
                    // part at its full duration.
                    seekValue.path = partVoice.path
                    seekValue.seekValue = curDuration
                    seekValue.index = i
                    LogUtils.d(TAG, "findSeekValues 没有 seek 到点 ~");
                }
                totalDuration+=curDuration;
                i++
            }
            return seekValue
        }
        return seekValue
    }

    /**
     * If the view hasn't been laid out, it retries once after a post. If the width is still 0, the
     * callback is never run.
     */
    private fun getWaveWidth(callback: () -> Unit) {
        mWaveWidth = findViewById<AudioRecordView>(R.id.pcm_wave_view).width
        if (mWaveWidth == 0) {
            findViewById<AudioRecordView>(R.id.pcm_wave_view).post {
                mWaveWidth = findViewById<AudioRecordView>(R.id.pcm_wave_view).width
                if (mWaveWidth != 0) {
                    callback()
                    LogUtils.d(TAG,"更新延迟时间:${updateWaveTime()} mWaveWidth$mWaveWidth $mDelayedWaveTime")
                }
            }
        } else {
            LogUtils.d(TAG,"更新延迟时间:${updateWaveTime()} mWaveWidth$mWaveWidth $mDelayedWaveTime")
            callback()
        }
    }


    /**
     * Any previous player is stopped and dropped, so only one player posts to mHandler.
     */
    private fun initAudioPlayer() {
        if (mMediaPlay != null) {
            mMediaPlay?.stop()
            mMediaPlay = null;
        }

        mMediaPlay = AudioPlayer(context, mHandler)

    }

    private fun initClickHandle() {

        findViewById<RelativeLayout>(R.id.ll_play).setOnClickListener {
            //开始处理是否需要播放音频
            handleAudioPlayer()
        }
    }

    /**
     * Order matters: a pending drag seek wins, then a tap while playing pauses. Otherwise focus is
     * requested and a paused player resumes, or playback starts fresh from part 0.
     */
    private fun handleAudioPlayer() {
        if(mSeekValue>0){
            seekTo(mSeekValue);
            return;
        }
        if (handlePause()) {
            return
        }
        registerAudioFocus()
        if (handleResume()) {
            return
        }
        this@WaveControlView.updataPlayIconStatus(true)
        mPlayIndex = 0
        playNext(0)
    }

    /**
     * 恢复播放
     */
    fun handleResume(): Boolean {
        // Focus is requested by handleAudioPlayer before this is called, and it is not requested
        // here.
        if (isPause) {
            this@WaveControlView.updataPlayIconStatus(true)
            mMediaPlay?.resume()
            isPause = false;
            return true;
        }
        return false
    }

    /**
     * 暂停
     */
    fun handlePause(): Boolean {
        // Also called on permanent focus loss from registerAudioFocus.
        if (mMediaPlay != null && (mMediaPlay?.isPlaying == true)) {
            this@WaveControlView.updataPlayIconStatus(false)
            mMediaPlay?.pause()
            isPause = true;
            releaseAudioFocus()
            return true;
        }
        return false
    }

    /**
     * Does nothing unless the player is playing or paused. The player is discarded, so the next
     * start creates a new one.
     */
    fun handleStop() {
        if (mMediaPlay != null && (mMediaPlay?.isPlaying == true || isPause)) {
            mMediaPlay?.stop()
            mMediaPlay = null;
            isPause = false;
            this@WaveControlView.updataPlayIconStatus(false)
        }
    }

    fun showScrollLine(isShow: Boolean) {
        if (isShow) {
            findViewById<ScrollLine>(R.id.scroll_line).visibility = View.VISIBLE
        } else {
            findViewById<ScrollLine>(R.id.scroll_line).visibility = View.GONE
        }
    }

    /**
     * Keeps a reference to the caller's list, so later changes to it are seen here. It also clears
     * AudioPlayerManager and hands it each part's path with mHandler.
     */
    fun setDataSource(lists: CopyOnWriteArrayList<RecordPartVoice>) {
        this.mPlayLists = lists;
        AudioPlayerManager.getInstance(context)?.clearAll()
        lists.forEach {
            AudioPlayerManager.getInstance(context)?.setDataSource(it.path,mHandler);
        }
    }

    /**
     * Order: clear any selection, start the timer once the width is known, start bar drawing and
     * both recording loops, then stop playback and put the scroll line back at 0. The timer is
     * created only once, with a delay computed without per-part padding.
     */
    fun startPlayWave() {
        forceRecover()
        getWaveWidth {
            if (mTimer==null){
                mTimer = WaveUpdateTimerutils(updateWaveTime(0f).toLong())
            }
            mTimer?.start()

        }
        mHandler.removeMessages(HANDLER_PCM_UPDATE)
        mHandler.sendEmptyMessage(HANDLER_PCM_UPDATE)
        mHandler.obtainMessage(HANDLER_RECORD_WAVE_PROGRESS).sendToTarget()
        mHandler.obtainMessage(HANDLER_RECORD_TIPS_PROGRESS).sendToTarget()
        handleStop()
        initScrollLine()

    }

    /**
     * Milliseconds between bars, so that the width fills in RECORD_MAX_TIME seconds. It returns 5
     * if computing the count throws. Example: 178 bars give 1000 × 600 / 178 = 3370.
     */
    fun updateWaveTime(): Int {
        val recordMaxTime: Float
        val needDrawWaveCount: Float
        try {
            recordMaxTime = RECORD_MAX_TIME
            needDrawWaveCount = getNeedDrawWaveCount()
        } catch (e: Exception) {
            LogUtils.d(TAG, "updateWaveTime 出错了~ ${e.message}")
            return 5
        }
        return (1000 * (recordMaxTime / needDrawWaveCount)).toInt()
    }

    /**
     * Float version that takes an explicit padding. startPlayWave passes 0 to reserve nothing.
     */
    fun updateWaveTime(padding: Float): Float {
        return (1000 * (RECORD_MAX_TIME / getNeedDrawWaveCount(padding)))
    }

    /**
     * The number of bars that fit in the wave width after padding. By default, one bar width per
     * part is reserved, since each stop adds a separator bar.
     */
    fun getNeedDrawWaveCount(padding: Float = ((mPlayLists?.size ?: 0) * mDelayedWaveTime)): Float {
        return (mWaveWidth - padding) / mDelayedWaveTime
    }

    /**
     * Pixel width used by the bars so far: bar count × bar width.
     */
    private fun alreadyExisting(): Float {
        return if (findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData().size == 0) {
            0f
        } else {
            findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData().size * (mDelayedWaveTime)
        }
    }

    /**
     * true shows the audio_play_icon image while playback runs, and false shows audio_stop_icon.
     */
    fun updataPlayIconStatus(isPlay: Boolean) {
        if (isPlay) {
            findViewById<ImageView>(R.id.play_icon_status).setImageResource(R.mipmap.audio_play_icon)
        } else {
            findViewById<ImageView>(R.id.play_icon_status).setImageResource(R.mipmap.audio_stop_icon)
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike GONE.
     */
    fun updataPlayViewShowStatus(isShow: Boolean) {
        if (isShow) {
            findViewById<RelativeLayout>(R.id.ll_play).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.ll_play).visibility = View.INVISIBLE
        }
    }

    /**
     * Halts drawing, adds a separator bar when a recording ends, then refreshes the label and
     * scroll width and stops both loops. It caches the bars into the last part before pausing the
     * timer.
     */
    fun stopPlayWave(record: Boolean) {
        mCurDB = 0
        mHandler.removeMessages(HANDLER_PCM_UPDATE)
        if (record) {
            updateStopWave()
        }
        updateRecordTime()
        LogUtils.d(TAG, "波浪线的宽 ${findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData().size}")
        updateScrollLine()
        mHandler.removeMessages(HANDLER_RECORD_WAVE_PROGRESS)
        mHandler.removeMessages(HANDLER_RECORD_TIPS_PROGRESS)
        //最后停止的时候缓存波浪数据
        inCacheDBData();
        // mTimer is null if the width was never known during startPlayWave.
        mTimer?.pause()
    }

    /**
     * Replaces the last part's dbDatas with every bar now shown, for all parts. resumeDBDatas
     * replays this list. With no parts, nothing is stored.
     */
    private fun inCacheDBData(){
        //缓存波浪数据到最后一个录音片段
        val dbDatas = if (mPlayLists?.let { it.size > 0 } == true) {
            mPlayLists?.let {  it.get( it.size-1)?.dbDatas }
        } else {
            null
        }
        dbDatas?.clear()
        dbDatas?.addAll(getDBData())
    }

    fun updateScrollLine() {
        // Drag limit in pixels. Example: 50 bars of 4 px give (50 + 1) × 4 = 204, minus one bar
        // when there is at least one part, so 200. With no bars it is one bar width.
        var width = if (findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData().size == 0) {
            mDelayedWaveTime
        } else {
            (findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData().size + 1) * (mDelayedWaveTime)
        }
        LogUtils.d(TAG, "updateScrollLine 初始 width=$width")
        if ((mPlayLists?.size?:0) >= 1) {
            width = (width - mDelayedWaveTime)
        }
        LogUtils.d(TAG, "updateScrollLine 校正 width=$width")
        // The scroll line takes the wave view's width, but never less than 40 dp.
        val needWdith = if (findViewById<AudioRecordView>(R.id.pcm_wave_view).width <= getDp(40)) {
            getDp(40)
        } else {
            findViewById<AudioRecordView>(R.id.pcm_wave_view).width
        }
        // The cast requires the scroll line's parent in the inflated layout to be a FrameLayout.
        val layoutParams = findViewById<ScrollLine>(R.id.scroll_line).layoutParams as FrameLayout.LayoutParams
        layoutParams.width = needWdith
        findViewById<ScrollLine>(R.id.scroll_line).layoutParams = layoutParams

        findViewById<ScrollLine>(R.id.scroll_line).setMaxWidth(width.toInt())
    }

    /**
     * Appends a separator bar with color 0, a random height below 25000 and the part marker. It is
     * skipped when the last bar already has color 0, so separators never stack.
     */
    private fun updateStopWave(index: Int? = getDBDataMarker()) {
        val dbDatas = findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData()
        if (dbDatas.size > 0) {
            if (dbDatas.get(dbDatas.size - 1).color != 0) {
                findViewById<AudioRecordView>(R.id.pcm_wave_view)
                    .update(DBData(Random().nextInt(25000), 0, index))
            }
        }
        LogUtils.d(TAG, "updateStopWave")
    }

    /**
     * Empties the wave, then recomputes the drag limit and the time label for the empty state.
     */
    fun dbClear() {
        findViewById<AudioRecordView>(R.id.pcm_wave_view).recreate()
        updateScrollLine()
        changeRecordProgress()
    }

    /** The level of the latest recorded buffer. */
    fun addDB(db: Int) {
        mCurDB = db
    }

    /** Recording starts: the wave is drawn from this part and the scroll line can't be dragged. */
    fun showProgress(isShow: Boolean, createPart: CreatePart) {
        // true hides the scroll line and starts the recording loops. false only shows the line,
        // because stopping is done by stopPlayWave.
        mCreatePart = createPart
        showScrollLine(!isShow)
        if (isShow) {
            startPlayWave()
        }
    }

    /**
     * The callback is kept until replaced and is invoked every tips tick once the cap is reached.
     */
    fun setPCMData(db: Int, recordForceStopCallback: () -> Unit) {
        mCurDB = db
        mRecordForceStopCallback = recordForceStopCallback;
    }


    /**
     * Returns true once total duration reaches RECORD_MAX_TIME. In that case the label keeps its
     * last value rather than showing the capped time.
     */
    private fun updateTips(): Boolean {
        val duration = getAllDuration()
        val timeText = getAllAudioDuration(duration.toInt())
        val seconds = duration / 1000
        LogUtils.d(
            TAG,
            "更新延迟时间:${updateWaveTime()} mWaveWidth$mWaveWidth $mDelayedWaveTime $duration"
        )
        if (seconds >= RECORD_MAX_TIME) {
            return true;
        } else {
            findViewById<TextView>(R.id.tv_record_time)
                .text = timeText
        }
        return false;
    }

    /**
     * The wave view's live list, so changes to it show after invalidate.
     */
    fun getDBData() = findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData()
    /**
     * Same marker rule as drawWaveLine: the part count, or 1 when there are no parts.
     */
    fun getDBDataMarker() =
        mPlayLists?.takeIf { it.size != 0 }?.size ?: 1

    private fun getAllAudioDuration(duration: Int): CharSequence {
        return Voice.formatVoiceDuration(duration)
    }

    /**
     * Sums part durations, reading the file when a stored duration is 0 or less, and converts to
     * milliseconds. Totals from 1 to 999 ms are raised to 1000, so any recording shows at least a
     * second. A 0 total stays 0.
     */
    private fun getAllDuration(): Long {
        var duration: Long = 0
        if (mPlayLists != null) {
            for (partVoice in mPlayLists!!) {
                duration += if (partVoice.duration > 0) partVoice.duration else VideoUitls.getDuration(
                    partVoice.path
                )
            }
        }
        LogUtils.d(TAG,"getAllDuration "+duration)
        val realDuration = duration / 1000
        return if (1 <= realDuration && realDuration <= 999) 1000 else realDuration
    }

    /**
     * Same cap test as updateTips, without touching the label.
     */
    fun isMaxRecordMp3Time(): Boolean = getAllDuration() / 1000 >= RECORD_MAX_TIME

    /**
     * Removes only the selected bars of the last part, then stops playback, resets the scroll line
     * and re-merges through recordComplete. It caches the bars last, so the cache matches the
     * trimmed wave.
     */
    fun delPreDBData() {
        val dbDatas = findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData()
        dbDatas.removeAll(findSelected(dbDatas))
        findViewById<AudioRecordView>(R.id.pcm_wave_view).invalidate()
        this@WaveControlView.updateScrollLine()
        this@WaveControlView.handleStop()
        this@WaveControlView.changeRecordProgress()
        //重新加载
        this@WaveControlView.initScrollLine();
        // takeIf { true } keeps every value, so this runs whenever mCreatePart is non-null.
        mCreatePart?.takeIf { true }?.let {
            recordComplete(it);
        }
        //最后停止的时候缓存波浪数据
        inCacheDBData();
    }

    /**
     * Posts to the main thread so it can be called from a worker thread.
     */
    fun changeRecordProgress() {
        ThreadUtils.runMainThread() {
            this@WaveControlView.updateRecordTime()

        }
    }

    /**
     * 选中上一个录音片段，已选中时回调 function
     */
    fun removePreRecord(function: () -> Unit) {
        // A first call marks the last part's bars (marker equals the part count) as selected. A
        // later call, when some are already selected, runs function instead.
        val dbDatas = findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData()
        val selectedLists = findSelected(dbDatas)
        if (selectedLists.isNotEmpty()) {
            function();
        } else {
            val markerLists = dbDatas.filter { it.marker == mPlayLists?.size }.toList()
            markerLists.forEach {
                // Color 0 separators are selected but not recolored.
                if (it.color != 0) {
                    //未删除
                    it.color = mSelectedColor
                }
                it.isSelected = true
            }

        }
        findViewById<AudioRecordView>(R.id.pcm_wave_view).invalidate()
        //最后停止的时候缓存波浪数据
        inCacheDBData();

    }


    fun forcePreDelete() {
        val dbDatas = findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData()
        val markerLists = dbDatas.filter { it.marker == mPlayLists?.size }.toList()
        markerLists.forEach {
            it.isSelected = true
        }
        //删除已选中的
        dbDatas.removeAll(markerLists)
        // Unlike delPreDBData, this deletes the last part's bars at once, with no selection step
        // first.
        findViewById<AudioRecordView>(R.id.pcm_wave_view).invalidate()
        this@WaveControlView.updateScrollLine()
        this@WaveControlView.handleStop()
        this@WaveControlView.changeRecordProgress()
        //重新加载
        this@WaveControlView.initScrollLine();
        mCreatePart?.takeIf { true }?.let {
            recordComplete(it);
        }
        //最后停止的时候缓存波浪数据
        inCacheDBData();
    }

    /**
     * Keeps selected bars whose marker equals size. It returns a new list, so removeAll on dbDatas
     * doesn't iterate the list it is changing.
     */
    private fun findSelected(dbDatas: ArrayList<DBData>, size: Int? = mPlayLists?.size): ArrayList<DBData> {
        val selectedLists =
            dbDatas.filter { it.isSelected == true && it.marker == size }.toList()
        return ArrayList<DBData>(selectedLists)
    }

    /**
     * Selected bars from every part, ignoring markers.
     */
    fun findSelected(): ArrayList<DBData> {
        val dbDatas = findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData()
        return ArrayList<DBData>(dbDatas.filter { it.isSelected == true }.toList())
    }

    /**
     * Clears the selection on all parts, returns highlighted bars to color -1 as drawWaveLine
     * uses, and refreshes the cache.
     */
    fun forceRecover() {
        findSelected().let {
            it.forEach {
                if (it.color == mSelectedColor && it.color != 0) {
                    it.color = -1
                }
                it.isSelected = false;
            }
        }
        findViewById<AudioRecordView>(R.id.pcm_wave_view).invalidate()
        //最后停止的时候缓存波浪数据
        inCacheDBData();
    }

    /**
     * Like forceRecover, but only for the last part, with a missing list treated as marker 0. It
     * doesn't write the cache.
     */
    fun recover() {
        val dbDatas = findViewById<AudioRecordView>(R.id.pcm_wave_view).getDBData()
        findSelected(dbDatas, mPlayLists?.size ?: 0).let {
            it.forEach {
                if (it.color == mSelectedColor && it.color != 0) {
                    it.color = -1
                }
                it.isSelected = false;
            }
        }
        findViewById<AudioRecordView>(R.id.pcm_wave_view).invalidate()
    }


    /**
     * Four callbacks are passed, matching the log texts: gained, lost, transient loss and loss
     * where quieter playback is allowed. Only permanent loss acts, by pausing.
     */
    private fun registerAudioFocus() {
        AudioUtils.requestAudioFocus(context,
            { LogUtils.d(TAG, "获得了焦点") },
            {
                LogUtils.d(TAG, "失去了焦点")
                this@WaveControlView.handlePause()
            },
            { LogUtils.d(TAG, " 短暂的失去音频焦点，停止所有的音频播放") },
            { LogUtils.d(TAG, "临时性失去了音频焦点，可以播放，允许低音量播放") })
    }

    /**
     * Called on pause, on playback end and on resets.
     */
    private fun releaseAudioFocus() {
        AudioUtils.abandonAudioFocus()
    }

    /**
     * The merge callback may arrive later. Until then, playback uses the part list, and the label
     * and scroll width are refreshed on the main thread right away.
     */
    fun recordComplete(currentPart: CreatePart) {
        mCreatePart = currentPart
        LogUtils.d(TAG, "开始合并 ---")
        // Unless a merge already exists (status 5), the previous merge result is cleared first,
        // so it is never played while a new merge runs. Until the callback fires, playback uses
        // the part list.
        if (currentPart.recordVoiceStatus != 5) {
            currentPart.tempRecordMergedVoice = null
        }

        this@WaveControlView.mergeMp3(currentPart, callback = { merge ->
            currentPart.tempRecordMergedVoice = merge;
            LogUtils.d(TAG, "合并结束--- ${currentPart.tempRecordMergedVoice}")

        })

        ThreadUtils.runMainThread() {
            this@WaveControlView.updateRecordTime()
            this@WaveControlView.updateScrollLine()
        }
    }

    /**
     * 合并一段录音
     */
    private fun mergeMp3(
        lists: CreatePart,
        callback: (merge: RecordPartVoice?) -> Unit
    ) {
        // Status 5 reuses the existing merged voice. A single part is used as the merged voice
        // itself, so playback switches to single-file mode without merging.
        if (lists.recordVoiceStatus == 5) {
            //如果之前已经合并过了
            callback.invoke(lists.tempRecordMergedVoice)
            return;
        }

        if (lists.recordVoiceParts.size == 1) {
            //如果只有一个就不合并
            callback.invoke(lists.recordVoiceParts[0])
            return;
        }

        // The result's duration is the sum of the parts' durations. A failed merge yields null,
        // which leaves playback on the part list.
        MP3Muxer().asyncMergeAudio(
            3,
            lists.recordVoiceParts
        ) { success, merge ->
            callback(if (success) RecordPartVoice(merge, lists.recordVoiceParts.sumOf { it.duration }) else null)
        }
    }
}
