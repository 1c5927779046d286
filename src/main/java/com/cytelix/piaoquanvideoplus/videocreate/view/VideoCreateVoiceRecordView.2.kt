/*
 * A custom layout that runs a voice-recording panel for the current CreatePart of the owning
 * VideoCreateActivity. Presses on the RecordButton start and stop recording through
 * AudioRecordControl, which encodes with NativeMP3Encoder. Live dB values go to the
 * WaveControlView, and the apply and back controls are shown or hidden to match. On apply, the
 * part's recorded segments go to AudioComponentManager, and a merge listener restores the UI when
 * it reports back. setPageInstance must be called before any gesture, click or keyboard event,
 * because nearly every method reads the part through mPageInstance. The isStartRecord flag, set by
 * the gestures, steers what cancelRecord shows and discards.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.Manifest
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytelix.core.audio.AudioUtils
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.SoftKeyBoardListener
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.codec.encode.NativeMP3Encoder
import com.cytelix.piaoquanvideoplus.videocreate.record.AudioComponentManager
import com.cytelix.piaoquanvideoplus.videocreate.record.AudioRecordControl
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog
import com.cytelix.piaoquanvideoplus.view.MessageTipsDialog
import com.cytelix.piaoquanvideoplus.view.WaveControlView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Built from code or XML through the generated overloads. All child views come from the inflated
 * layout, so every findViewById here depends on that layout holding the referenced ids.
 */
class VideoCreateVoiceRecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * lateinit, so any method that reaches getCurrentPart() before setPageInstance throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mPageInstance: VideoCreateActivity
    private var mAudioComponentManager: AudioComponentManager? = null
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private var TAG = this.javaClass.getSimpleName()
    /**
     * Kept in a field so onDetachedFromWindow can drop the reference after unhooking it from the
     * button.
     */
    var onGestureListener: RecordButton.OnGestureListener? = null
    internal var mAudioRecordControl: AudioRecordControl? = null
    /**
     * Passed on to AudioComponentManager.start by audioHandle and not used here otherwise.
     */
    internal var mRecordVoiceProcessListener: AudioComponentManager.RecordVoiceProcessListener? = null
    /**
     * Used only by cancelRecord, so concurrent callers of that method run its UI and file steps
     * one at a time.
     */
    internal var mRecordLock = Any()
    /**
     * Set true only in onDown. It is cleared by onSingleTap, onPublish and onPuase, each before it
     * calls cancelRecord. There it decides the argument to stopRecord, whether the short-recording
     * toast shows, and part of the discard condition.
     */
    internal var isStartRecord: Boolean = false

    init {
        // Inflation has to come first: the init steps below look up views that exist only after
        // the layout is attached to this view.
        LayoutInflater.from(context)
            .inflate(R.layout.layout_video_create_voice_record_view, this)
        /** 初始化 录音按钮 */
        initRecordButtonView(context)
        // The recorder is created before initView, although nothing here records until a gesture
        // arrives.
        initRecorder()
        initAudioComponent()
        initView()

    }


    /**
     * Runs from init, so the manager is non-null for the view's whole life. The null-safe calls on
     * it never skip in practice.
     */
    private fun initAudioComponent() {
        mAudioComponentManager = AudioComponentManager()
    }

    /**
     * Only calls the superclass; nothing extra happens after inflation.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /***
     * @param paramView  需要进行view缩放以及其子view等比缩放
     */
    fun scaleViewAndChildren(paramView: View, paramFloat: Float) {
        // 获取当前的布局参数
        val layoutParams = paramView.layoutParams
        // 进行视图的缩放
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // MATCH_PARENT and WRAP_CONTENT are negative sentinels, so only fixed sizes are
            // multiplied. toInt truncates: a width of 33 scaled by 1.5 gives 49.5 and becomes 49.
            layoutParams.width = (layoutParams.width * (paramFloat)).toInt()
        }
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height = (layoutParams.height * (paramFloat)).toInt()
        }
        // 调整边距（如果有必要）
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            // Margins are scaled only when the params support them. Plain ViewGroup.LayoutParams
            // keep just their size change.
            val marginParams = layoutParams as ViewGroup.MarginLayoutParams?
            marginParams!!.leftMargin = (marginParams.leftMargin * (paramFloat)).toInt()
            marginParams.rightMargin = (marginParams.rightMargin * (paramFloat)).toInt()
            marginParams.topMargin = (marginParams.topMargin * (paramFloat)).toInt()
            marginParams.bottomMargin = (marginParams.bottomMargin * (paramFloat)).toInt()
        }
        // 应用新的布局参数
        paramView.layoutParams = layoutParams

        // 比例调整paddings
        paramView.setPadding(
            (paramView.paddingLeft * (paramFloat)).toInt(),
            (paramView.paddingTop * (paramFloat)).toInt(),
            (paramView.paddingRight * (paramFloat)).toInt(),
            (paramView.paddingBottom * (paramFloat)).toInt()
        )
        // 比例缩放字段 ，文本框
        when (paramView) {
            is TextView -> {
                // Example: a 30 px text size with factor 0.5 is set to 15 px.
                val textView = paramView as TextView?
                Log.d(
                    "Calculator",
                    "Scaling text size from " + textView!!.textSize + " to " + textView.textSize * paramFloat
                )
                // The getter returns pixels, so the scaled size is applied in pixels as well.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.textSize * paramFloat)
            }
        }

        // 如果视图是容器类型，递归地对其子视图执行相同操作
        if (paramView is ViewGroup) {
            // The recursion passes the same factor to every child instead of a compounded one,
            // because each child's sizes, margins and padding are in its own units. Descendants
            // are visited depth-first.
            val group = paramView as ViewGroup?
            println("子元素的数量" + group!!.childCount)
            var i = 0
            while (i < group.childCount) {
                val childView = group.getChildAt(i)
                scaleViewAndChildren(childView, paramFloat)
                i++
            }
        }
    }

    /**
     * 设置页面实例及录音处理监听器
     * @param videoCreateActivity 当前页面
     * @param recordVoiceProcessListener 录音处理监听器
     */
    fun setPageInstance(
        videoCreateActivity: VideoCreateActivity,
        recordVoiceProcessListener: AudioComponentManager.RecordVoiceProcessListener,
    ) {
        // This must run before the view is used. It stores the activity and listener that later
        // calls depend on.
        this.mPageInstance = videoCreateActivity
        this.mRecordVoiceProcessListener = recordVoiceProcessListener
        // Points the recorder at the current part's segment list, so new recordings and removals
        // act on that part.
        mAudioRecordControl?.setRecordLists(videoCreateActivity.getCurrentPart().recordVoiceParts)
        /**监听键盘弹出时暂停录音*/
        SoftKeyBoardListener.setListener(mPageInstance,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                    onPuase()
                }

                override fun keyBoardHide(height: Int) {
                }
            })
    }

    /***
     * 初始化 操作View
     */
    private fun initView() {

        // Apply starts the merge. Back first asks for confirmation, and only the confirm path
        // clears the part. Dismissing runs the empty lambda and keeps every segment.
        findViewById<ConstraintLayout>(R.id.cl_apply).setOnClickListener { audioHandle() }
        findViewById<ConstraintLayout>(R.id.cl_back).setOnClickListener {
            // mPageInstance is read when the click happens, not when the listener is set, so the
            // lateinit is already set by then.
            delSelected({ cancel(mPageInstance.getCurrentPart()) }, {})
        }

    }

    /**
     * 重新翻译
     */
    fun reTranslate() {
        // The status is overwritten before audioHandle runs. audioHandle only blocks on status 1,
        // so this value lets the merge start again.
        mPageInstance.getCurrentPart().recordVoiceStatus = 5
        /** 处理所有的音频字符是否有效*/
        audioHandle()

    }

    /**
     * 音频有效处理
     */
    internal fun audioHandle(): Boolean {
        // Returns true when the part's status is 1 and nothing is started, after showing a toast.
        // Otherwise it returns false once the merge has been handed off.
        val mCurrentPart = mPageInstance.getCurrentPart()
        if (mCurrentPart.recordVoiceStatus == 1) {
            ToastUtil.showXMToast("语音转文字中...")
            return true
        }
        // The UI changes before the merge starts: a spinner replaces the apply icon and text,
        // apply and back are hidden, the waveform is hidden, and the label becomes "重新录音".
        updateMergeViewStatus(true)
        updateBtnRecordShowStatus(false)
        val voiceDBControlView = findViewById<WaveControlView>(R.id.voice_wave_view)
        voiceDBControlView.visibility = INVISIBLE
        updateRecordTxtStatus("重新录音")
        mAudioComponentManager?.start(
            mCurrentPart,
            mRecordVoiceProcessListener,
            object : AudioComponentManager.RecordMergeResultListener {
                override fun onResult(syntheticPath: String?) {
                    // A null path only shows a toast and logs. Restoring the apply icon is left to
                    // onFinish.
                    if (syntheticPath == null) {
                        ToastUtil.showXMToast("请先录制！")
                    }
                    LogUtils.d(
                        TAG,
                        "合并完成之后的路径：$syntheticPath"
                    )
                }

                // The error path hides the waveform again and keeps apply and back hidden. It does
                // not stop the spinner itself; that is done in onFinish.
                override fun onError(errorInfo: String) {
                    Log.d(
                        TAG,
                        "RecordMergeResultListener.onError -> $errorInfo"
                    )
                    val voiceDBControlView = findViewById<WaveControlView>(R.id.voice_wave_view)
                    voiceDBControlView.visibility = INVISIBLE
                    updateBtnRecordShowStatus(false)
                    updateRecordTxtStatus("重新录音")
                }

                override fun onFinish() {
                    updateMergeViewStatus(false)
                }
            })
        return false
    }

    /**
     * 取消所有的录音相关的控件 及状态
     * @param createPart
     */
    fun cancel(createPart: CreatePart) {
        // Order matters here. The manager's work for the part is cancelled first, then the part's
        // data is cleared, then the waveform's dB history is cleared. Finally initRecordData
        // redraws everything from the now-empty part.
        mAudioComponentManager?.cancel(createPart)
        createPart.clearAllRecordData()
        val voiceDBControlView = findViewById<WaveControlView>(R.id.voice_wave_view)
        voiceDBControlView.dbClear()
        initRecordData(createPart)
    }

    /**
     * 删除选中的控件
     * @param ok
     * @param cancel
     */
    private fun delSelected(ok: () -> Unit, cancel: () -> Unit) {
        // The two lambdas run from the dialog's confirm and cancel buttons. delSelected has no
        // return value of its own.
        val messageDialog = MessageTipsDialog(mPageInstance)
        messageDialog.setTitle("撤回后需要重新录音，是否确认?")
        messageDialog.setConfirmTextColor("#EE0051")
        messageDialog.setCancelTextColor("#333333")
        messageDialog.setConfirm("确认") { ok() }
        messageDialog.setCancel("取消") { cancel() }
        messageDialog.show()
    }

    /**
     * 检查上一段录音是否有
     * @return
     */
    fun checkIsRecord(): Boolean {
        // Returns the negation of recordVoiceAvailable(). onDown, onPublish, onCancel and onMove
        // return early when this is true, and cancelRecord does nothing at all in that case.
        return !mPageInstance.getCurrentPart().recordVoiceAvailable()
    }

    /**
     * 展示提示dialog
     * @param title
     * @param content
     * @param confirm
     * @param cancel
     */
    fun showDialog(title: String, content: String, confirm: () -> Unit, cancel: () -> Unit) {
        // The button colours are applied after show() has been called.
        val commonDialog = CommonTipsDialog(context)
        commonDialog.setTitle(title)
        commonDialog.setContent(content)
        commonDialog.setConfirm(
            "确定"
        ) { confirm() }
        commonDialog.setCancel(
            "取消"
        ) { cancel() }
        commonDialog.show()
        commonDialog.setCancelTextColor("#000000")
        commonDialog.setConfirmTextColor("#EE0051")
    }

    /**
     * 录音转文字的时候的动画
     * @param isMerge 是否在转化中
     */
    private fun updateMergeViewStatus(isMerge: Boolean) {
        // The hidden apply icon and text use INVISIBLE and keep their space. The spinner uses GONE
        // when it is not needed.
        if (isMerge) {
            findViewById<ImageView>(R.id.iv_apply).visibility = INVISIBLE
            findViewById<TextView>(R.id.tv_apply_txt).visibility = INVISIBLE
            findViewById<ProgressBar>(R.id.merge_progressbar).visibility = VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_apply).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_apply_txt).visibility = VISIBLE
            findViewById<ProgressBar>(R.id.merge_progressbar).visibility = GONE
        }
    }

    /**
     * 初始化录音功能
     */
    private fun initRecorder() {
        // The encoder is attached right after construction, so the recorder has it before any
        // startRecord call.
        mAudioRecordControl = AudioRecordControl()
        mAudioRecordControl?.setMP3Encoder(NativeMP3Encoder())
    }

    private fun initRecordButtonView(context: Context) {
        // The context parameter is not used here. Only the created listener is stored and passed
        // to the button.
        onGestureListener = onGestureListener()
        findViewById<RecordButton>(R.id.record_button).setOnGestureListener(onGestureListener);
    }

    private fun onGestureListener(): RecordButton.OnGestureListener {
        return object : RecordButton.OnGestureListener {
            override fun onClick(v: View?) {

            }

            override fun onLongClick(v: View?) {
            }

            /**
             * Resets the recorder progress and clears the part's merged voice, so the part counts
             * as unmerged again. stopRecord(false) then halts any waveform playback before the UI
             * switches to recording mode. startRecord is called last, after the waveform is shown.
             */
            override fun onDown(v: View?) {
                /**  在录音 它转文字中禁止录音*/
                if (checkIsRecord()) {
                    ToastUtil.showXMToast("语音转文字中...")
                    return
                }
                isStartRecord = true
                mAudioRecordControl?.recodeProgressReset()
                mPageInstance.getCurrentPart().recordMergedVoice = null
                /** 检查是否有音频播放 */
                stopRecord(false)
                updateVoiceWaveView(true)
                updateRecordLeftIconStatus(false, false)
                updateRecordTxtStatus("松手结束")
                updateBtnRecordShowStatus(false)
                /**  开始录音后，不可以滑动 */
                val voiceDBControlView = findViewById<WaveControlView>(R.id.voice_wave_view)
                // The !! only guards against a null part. A null part would throw here, after the
                // UI has already switched.
                voiceDBControlView.showProgress(true, mPageInstance.getCurrentPart()!!)
                startRecord()
            }

            override fun onSingleTap(v: View?) {
                // This acts only when a segment file exists and checkIsRecord is false. The !!
                // throws if the recorder is null.
                if (mAudioRecordControl?.isExistsRecordFile()!! && !checkIsRecord()) {
                    updateRecordLeftIconStatus(false, false)
                    updateRecordTxtStatus("松手结束")
                    updateBtnRecordShowStatus(false)
                    // The flag is cleared before cancelRecord is called. Inside that method the
                    // short-recording toast is skipped, and a segment is discarded only if its
                    // file size is 0.
                    isStartRecord = false
                    /** 点击录制 默认在当前毫秒数位置暂停 */
                    cancelRecord(false, false)
                    /** 开化播放动画*/
                    val voiceDBControlView = findViewById<WaveControlView>(R.id.voice_wave_view)
                    voiceDBControlView.initScrollLine()
                    voiceDBControlView.updataPlayIconStatus(true)
                    return
                }
            }

            /**
             * isCancel is passed as cancelRecord's isRecord, and close is true, so the first half
             * of the discard test always holds. isStartRecord is cleared first, so a discard needs
             * the last file's size to be 0.
             */
            override fun onPublish(isCancel: Boolean) {
                /**  在录音 它转文字中禁止录音*/
                if (checkIsRecord()) {
                    return
                }
                isStartRecord = false
                updateBtnRecordShowStatus(true)
                cancelRecord(isCancel, true)
            }

            /**
             * With no recorded file the panel goes back to its default look. Otherwise apply and
             * back come back for the existing segments.
             */
            override fun onCancel() {
                /**  在录音 它转文字中禁止录音*/
                if (checkIsRecord()) {
                    return
                }
                if (!mAudioRecordControl?.isExistsRecordFile()!!) {
                    setDefaultStatus()
                } else {
                    updateBtnRecordShowStatus(true)
                }
            }

            /**
             * Only isCancel is read. It swaps the left icon and chooses between "松手取消" and "继续说话".
             */
            override fun onMove(isLeft: Boolean, isRight: Boolean, isCancel: Boolean) {
                /**  在录音 它转文字中禁止录音*/
                if (checkIsRecord()) {
                    return
                }
                updateRecordLeftIconStatus(isCancel, false)
                updateRecordTxtStatus(if (isCancel) "松手取消" else "继续说话")
            }
        }
    }

    /**
     * 录音取消
     */
    internal fun cancelRecord(isRecord: Boolean, close: Boolean) {
        // Everything runs under mRecordLock, and nothing happens when checkIsRecord is true. The
        // UI is updated first, and stopRecord gets the current isStartRecord value.
        synchronized(mRecordLock) {

            if (!checkIsRecord()) {
                updateRecordLeftIconStatus(false, true)
                // The label depends on whether any segment file exists: "长按继续录" if one does,
                // "长按录音" if none.
                updateRecordTxtStatus(if (mAudioRecordControl != null && mAudioRecordControl!!.isExistsRecordFile()) "长按继续录" else "长按录音")

                val voiceDBControlView = findViewById<WaveControlView>(R.id.voice_wave_view)
                voiceDBControlView.showScrollLine(mAudioRecordControl != null && mAudioRecordControl!!.isExistsRecordFile())
                updateVoiceWaveView(false)
                updateBtnRecordShowStatus(mAudioRecordControl != null && mAudioRecordControl!!.isExistsRecordFile())
                stopRecord(isStartRecord)
                LogUtils.d(
                    TAG,
                    "上一段录制的时间=" + getPreRecordTime() + " close=" + close + " isStartRecord=" + isStartRecord
                )
                // 录制时间小于1s时提示
                if (!isRecord || getPreRecordTime() < 1) {
                    ThreadUtils.runMainThread {
                        if (isStartRecord) {
                            LogUtils.d(
                                TAG,
                                " 录制时间不能低于1s"
                            )
                            ToastUtil.showXMToast("录制时间不能低于1s")
                        }
                    }
                }
                // 满足条件时丢弃上一段录音
                if ((close || !isRecord || getPreRecordTime() <= 0) && (isStartRecord || getPreFileSize() == 0L)) {
                    findViewById<WaveControlView>(R.id.voice_wave_view)?.forcePreDelete()
                    removePreRecord()
                    findViewById<WaveControlView>(R.id.voice_wave_view)?.changeRecordProgress()
                }
            }
        }
    }


    /**
     * -1 means the part has no segments, so the check for 0L in cancelRecord only matches when a
     * last segment exists and its size is 0.
     */
    private fun getPreFileSize(): Long {
        var size = -1L
        if (mPageInstance.getCurrentPart().recordVoiceParts.size > 0) {
            val path =
                mPageInstance.getCurrentPart().recordVoiceParts[mPageInstance.getCurrentPart().recordVoiceParts.size - 1].path
            size = FileUtils.getFileSize(path)
            LogUtils.d(
                TAG,
                "当前录制的文件大小=$size"
            )
        }
        return size
    }

    /**
     * Reads only the last segment. It returns -1 when there are no segments or that segment's path
     * is empty.
     */
    private fun getPreRecordTime(): Long {
        var preRecordTime = -1L
        if (mPageInstance.getCurrentPart().recordVoiceParts.size > 0) {
            if (mPageInstance.getCurrentPart().recordVoiceParts[mPageInstance.getCurrentPart().recordVoiceParts.size - 1].path.length > 0) {
                val path =
                    mPageInstance.getCurrentPart().recordVoiceParts[mPageInstance.getCurrentPart().recordVoiceParts.size - 1].path
                // Integer division drops the remainder: a value of 1800000 becomes 1.
                preRecordTime = VideoUitls.getDuration(path) / 1000000
            }
        }
        return preRecordTime
    }

    /**
     * 检查是否需要删除重新录制
     * @param text
     */
    internal fun checkDelCacheRecordFile(text: CharSequence) {
        // == calls text's equals, so this matches only text that compares equal to the String
        // "重新录音".
        if (text == "重新录音") {
            val mCreatePart = mPageInstance.getCurrentPart()
            LogUtils.d(
                TAG,
                "重新录制 清理缓存：" + mCreatePart.recordVoiceParts + " " + mCreatePart.recordMergedVoice
            )
            // Clears the part's data and the waveform's dB history. The recorder's list and the
            // button state are not touched.
            mCreatePart.clearAllRecordData()
            findViewById<WaveControlView>(R.id.voice_wave_view).dbClear()
        }
    }

    /**
     * 清理录音
     */
    internal fun removePreRecord() {
        // The panel is reset only when the recorder reports that the last file was removed and no
        // segment files remain.
        if (mAudioRecordControl != null) {
            if (mAudioRecordControl!!.removePreRecordFile()) {
                if (mAudioRecordControl != null && !mAudioRecordControl!!.isExistsRecordFile()) {
                    setDefaultStatus()
                }
            }
        }
    }

    private fun setDefaultStatus() {
        // The label is chosen before the waveform is hidden, from whether a segment file still
        // exists.
        updateRecordTxtStatus(if (mAudioRecordControl != null && mAudioRecordControl!!.isExistsRecordFile()) "长按继续录" else "长按录音")
        findViewById<WaveControlView>(R.id.voice_wave_view)?.visibility = GONE
        updateBtnRecordShowStatus(false)
        findViewById<WaveControlView>(R.id.voice_wave_view).dbClear()
    }

    /**
     * Detaching unhooks the button's gesture listener, cancels all of the manager's work and
     * removes the keyboard listener. After that the gesture callbacks no longer reach this view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewById<RecordButton>(R.id.record_button).setOnGestureListener(null)
        mAudioComponentManager?.cancelAll()
        SoftKeyBoardListener.unListener()
        findViewById<RecordButton>(R.id.record_button).setOnGestureListener(null)
        onGestureListener = null
    }

    /**
     * 更新Record的左侧Icon 根据不同的状态进行显示
     * @param isCancel
     * @param isComplete
     */
    fun updateRecordLeftIconStatus(isCancel: Boolean, isComplete: Boolean) {
        // Posted through ThreadUtils.runMainThread, so callers on other threads can use it.
        // isComplete hides the status icon. Otherwise the icon shows and isCancel picks its image
        // and hides the status text.
        ThreadUtils.runMainThread {
            if (isComplete) {
                findViewById<ImageView>(R.id.record_cancel_status).setVisibility(GONE)
                findViewById<TextView>(R.id.move_left_top_cancel).setVisibility(if (isCancel) VISIBLE else GONE)
            } else {
                findViewById<ImageView>(R.id.record_cancel_status).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.record_cancel_status).setImageResource(if (isCancel) R.mipmap.record_move_cancel else R.mipmap.record_move_down)
                findViewById<TextView>(R.id.move_left_top_cancel).setVisibility(if (isCancel) VISIBLE else GONE)
                findViewById<TextView>(R.id.record_txt_status).setVisibility(if (isCancel) GONE else VISIBLE)
            }
        }
    }

    /**
     * 更新 Record 显示的文字
     * @param txt
     */
    fun updateRecordTxtStatus(txt: String) {
        // Also posted to the main thread, and it always makes the status text visible again. This
        // undoes the hiding done by updateRecordLeftIconStatus when cancelling.
        ThreadUtils.runMainThread {
            findViewById<TextView>(R.id.record_txt_status).setVisibility(VISIBLE)
            findViewById<TextView>(R.id.record_txt_status).text = txt
        }
    }

    /**
     * 更新 右上角的 波形展示  根据不同的录音状态更新波形
     * @param isShow
     */
    fun updateVoiceWaveView(isShow: Boolean) {
        // The waveform stays visible after recording stops as long as a segment file exists. It
        // becomes GONE only when there is neither an active recording nor a file.
        val findViewById = findViewById<WaveControlView>(R.id.voice_wave_view)
        findViewById.visibility =
            if (isShow) VISIBLE else if (mAudioRecordControl != null && mAudioRecordControl!!.isExistsRecordFile()) VISIBLE else GONE

        // 已有录音文件的时候
        if (mAudioRecordControl != null && mAudioRecordControl!!.isExistsRecordFile()) {
            findViewById<WaveControlView>(R.id.voice_wave_view).updataPlayViewShowStatus(true)
            findViewById<WaveControlView>(R.id.voice_wave_view).updataPlayIconStatus(false)
        }
        // 设置波形源资源
        mAudioRecordControl?.getRecordRes()?.let {
            findViewById<WaveControlView>(R.id.voice_wave_view).setDataSource(it)
        }
    }

    /**
     * 更新上部 确定  返回控件的 显示状态
     * @param isShow
     */
    fun updateBtnRecordShowStatus(isShow: Boolean) {
        // Apply and back always share the same visibility.
        findViewById<ConstraintLayout>(R.id.cl_apply).visibility = if (isShow) VISIBLE else GONE
        findViewById<ConstraintLayout>(R.id.cl_back).visibility = if (isShow) VISIBLE else GONE
    }

    /**
     * 控制是否可以录音还是取消录音
     * @param isCancel
     */
    fun cancelRecordFocusable(isCancel: Boolean) {
        // Cancels any pending long press before the button's cancel state changes.
        findViewById<RecordButton>(R.id.record_button).cancelLongPress()
        findViewById<RecordButton>(R.id.record_button)?.let {
            it.setCancel(isCancel)
        }
    }

    /**
     * 开始录音
     */
    fun startRecord() {
        // With permission, the three lambdas in turn pass each dB value to the waveform, request
        // audio focus and report completion to the waveform. Without permission, the press is
        // cancelled and the request callback is empty, so the user has to press again.
        if (AudioUtils.checkAudioPermission(mPageInstance)) {
            mAudioRecordControl?.startRecord({ mDB ->
                val voiceWaveView = findViewById<WaveControlView>(R.id.voice_wave_view)
                voiceWaveView.addDB(mDB)
            }, { registerAudioFocus() }, {
                val voiceDBControlView = findViewById<WaveControlView>(R.id.voice_wave_view)
                voiceDBControlView.recordComplete(mPageInstance.getCurrentPart())
            })
        } else {
            findViewById<RecordButton>(R.id.record_button).cancelLongPress()
            updateBtnRecordShowStatus(false)
            requestAudioRecordPermissions {}
        }
    }



    /**
     * Every focus callback only logs; no playback or recording changes when focus is lost.
     */
    internal fun registerAudioFocus() {
        AudioUtils.requestAudioFocus(
            context,
            { LogUtils.d(TAG, "获得了焦点") },
            { LogUtils.d(TAG, "失去了焦点") },
            { LogUtils.d(TAG, " 短暂的失去音频焦点，停止所有的音频播放") },
            { LogUtils.d(TAG, "临时性失去了音频焦点，可以播放，允许低音量播放") }
        )
    }

    private fun releaseAudioFocus() {
        AudioUtils.abandonAudioFocus()
    }


    /**
     * 停止录音
     */
    fun stopRecord(record: Boolean) {
        // Stops waveform playback, stops the recorder, runs release (whose body is empty) and
        // gives up audio focus, in that order.
        findViewById<WaveControlView>(R.id.voice_wave_view)?.stopPlayWave(record)
        mAudioRecordControl?.stopRecord()
        this.release()
        releaseAudioFocus()
    }

    /**
     * 设置这一段视频的录音数据
     * @param createPart
     */
    fun initRecordData(createPart: CreatePart) {
        // Stops the waveform and rebinds the recorder to this part's segments. Then it picks the
        // label: the default is "长按录音". A part with available voice gets "重新录音". Segments with no
        // merged voice get "长按继续录" and show apply and back; this check runs second and wins.
        findViewById<WaveControlView>(R.id.voice_wave_view)?.handleStop()
        findViewById<WaveControlView>(R.id.voice_wave_view).updataPlayIconStatus(false)
        mAudioRecordControl?.setRecordLists(createPart.recordVoiceParts)
        updateVoiceWaveView(false)
        updateBtnRecordShowStatus(false)
        findViewById<WaveControlView>(R.id.voice_wave_view).visibility =
            if (mAudioRecordControl != null && mAudioRecordControl!!.isExistsRecordFile()) VISIBLE else INVISIBLE
        var txt = "长按录音"
        if (createPart.recordVoiceAvailable()) {
            updateBtnRecordShowStatus(false)
            findViewById<WaveControlView>(R.id.voice_wave_view).visibility = INVISIBLE
            txt = "重新录音"
        }
        if (createPart.recordMergedVoice == null && createPart.recordVoiceParts.size > 0) {
            updateBtnRecordShowStatus(true)
            txt = "长按继续录"
        }
        findViewById<WaveControlView>(R.id.voice_wave_view)?.let {
            // Posted, so initWaveData runs on a later main-thread pass instead of during this
            // call.
            it.post { findViewById<WaveControlView>(R.id.voice_wave_view).initWaveData(createPart) }
        }
        updateRecordTxtStatus(txt)
    }

    /**
     * 暂停录音
     */
    fun onPuase() {
        // Clearing the flag first means cancelRecord shows no toast, and the last segment is
        // discarded only if its file size is 0. The waveform is then stopped and its scroll line
        // is reset.
        isStartRecord = false
        cancelRecordFocusable(true)
        cancelRecord(false, false)
        findViewById<WaveControlView>(R.id.voice_wave_view)?.handleStop()
        findViewById<WaveControlView>(R.id.voice_wave_view)?.initScrollLine()
    }

    /**
     * 控件隐藏的时候，暂停波形动画
     * @param visibility
     */
    override fun setVisibility(visibility: Int) {
        // Only GONE pauses the waveform; INVISIBLE leaves it running.
        super.setVisibility(visibility)
        if (visibility == GONE) {
            findViewById<WaveControlView>(R.id.voice_wave_view)?.handlePause()
        }

    }

    /**
     * 是否在录音中
     * @return
     */
    fun isRecordStatus(): Boolean {
        // Reads whether the record button is currently held down, not the recorder's state.
        return findViewById<RecordButton>(R.id.record_button).isDown()
    }

    /**
     * Resumes the waveform. The owner has to call this itself, since it is not a View lifecycle
     * override.
     */
    fun onResume() {
        findViewById<WaveControlView>(R.id.voice_wave_view)?.handleResume()

    }

    /**
     * Empty, so the call in stopRecord has no effect.
     */
    fun release() {

    }

    /**
     * 请求相关的录音权限
     */
    fun requestAudioRecordPermissions(isPermissions: () -> Unit): Unit {
        // Subscribes to RxPermissions for RECORD_AUDIO. onNext calls isPermissions for both true
        // and false results, so the callback cannot tell whether permission was granted.
        RxPermissions(mPageInstance).request(Manifest.permission.RECORD_AUDIO)
            .subscribe(object : Observer<Boolean> {
                override fun onError(e: Throwable) {
                    LogUtils.d(TAG, " 录音权限申请失败")
                }

                override fun onSubscribe(d: Disposable) {
                }

                // The Boolean t is ignored; a denial still runs the callback.
                override fun onNext(t: Boolean) {
                    isPermissions()
                }

                override fun onComplete() {
                }
            })
    }

}
