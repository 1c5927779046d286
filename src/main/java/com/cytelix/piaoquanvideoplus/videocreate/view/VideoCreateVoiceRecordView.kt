/*
 * Drives the voice-recording panel of the video-create screen: it inflates the layout, wires the
 * record button, the waveform view and the "available audio" button, and turns their events into
 * recording, playback, clipping and clearing steps. Press-and-hold gestures come in through
 * GestureListener, which checks length and count limits before recording starts and restores the
 * idle UI on cancel. Those steps run under mRecordLock. Callbacks back to the page go through
 * mRecordVoiceProcessListener, and the state of the current part comes from
 * mPageInstance.currentPart.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.view.WaveControlView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VideoCreateVoiceRecordView : BaseAudioTone, BasePrerecord {
    constructor(context: Context) : super(context)

    /**
     * With no primary constructor, this init block runs after the super call in both secondary
     * constructors, so either constructor wires up the views.
     */
    init {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun initView() {
        // The layout is inflated with attachToRoot false and then added once by addView, so there
        // is a single child holding every view looked up below.
        var rootView = LayoutInflater.from(context).inflate(R.layout.lyt_xmp_record_voice_v2, this, false)
        addView(rootView)
        findViewById<RecordButton>(R.id.record_button).setGestureListener(GestureListener())
        findViewById<WaveControlView>(R.id.voice_wave_view).setRemoveRecordListener(RemoveRecordClickListener())
        findViewById<WaveControlView>(R.id.voice_wave_view).setAudioPlayListener(object : WaveControlView.AudioPlayListener {

            override fun onPlay(data: WaveControlView.PlayData) {
                mRecordVoiceProcessListener?.onRecordVoicePlay(data)
            }

            override fun onPuase(data: WaveControlView.PlayData) {
                mRecordVoiceProcessListener?.onRecordVoicePause(data)
            }

            override fun onPlayComplete(data: WaveControlView.PlayData) {
                mRecordVoiceProcessListener?.onRecordVoicePlayFinished(data)
            }

            override fun onPlayCompleteInterrupt(data: WaveControlView.PlayData) {
                mRecordVoiceProcessListener?.onRecordVoicePlayFinished(data)
            }
        })
        findViewById<ImageView>(R.id.btn_available).setOnClickListener(VoiceAvailableClickListener())
        findViewById<TextView>(R.id.record_txt_status).text = ""
    }

    /**
     * Asks AudioProcess for the usable audio of the current part and shows a toast if there is
     * none (null). Otherwise it clips that audio, showing a percentage toast at each progress
     * callback. On finish, the part's sentence list and recorded segments are replaced by the
     * single result ret, and the listener is then told of the updated part.
     */
    private fun audioHandle() {
        findViewById<WaveControlView>(R.id.voice_wave_view)?.run {
            var part = mPageInstance.currentPart
            val ret = AudioProcess.saveAvailableAudio(part)
            if (ret == null) ToastUtil.showToast("该音频中无可用音频")
            else {
                showToast("剪切中…", y = true)
                var listener =
                    object : AudioHandle.ClipListener {
                        override fun onStart() {}

                        override fun onProgress(value: Int) {
                            showToast("剪切中…$value%", y = true)
                        }

                        override fun onFinish() {
                            part.sentenceMlist.clear()
                            part.recordVoiceParts.clear()
                            // Built from localDir, the finalRecordParts count and localDir again.
                            // For example, localDir "d" with 3 final parts gives "d3/d".
                            part.aipartnum = part.localDir + part.finalRecordParts.size + "/" + part.localDir
                            part.recordVoiceParts.add(ret)
                            mRecordVoiceProcessListener?.onAudioFileUpdate(part)
                        }

                        override fun onError(msg: String?) {
                            showToast	(msg)
                        }
                    }
                AudioProcess.processAvailableAudio(part, ret, listener)
            }
        }
    }

    private inner class VoiceAvailableClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // The callback pauses playback before clipping, so the clip does not start while audio
            // is still playing.
            mPageInstance.useVoiceAvailable(mPageInstance.currentPart, 2, object : () -> Unit {
                override fun invoke() {
                    onPuase()
                    audioHandle()
                }

            })
        }
    }


    private inner class RemoveRecordClickListener : View.OnClickListener {
        override fun onClick(p0: View?) {
            // Removal goes ahead when there is no record controller, or when the controller
            // reports an existing record file.
            if (mAudioRecordControl == null || mAudioRecordControl!!.isExistsRecordFile()) {
                //音频相关数据都清除, 数据层清除,缓存文件重新构建
                findViewById<WaveControlView>(R.id.voice_wave_view)?.removePreRecord(RemoveRecordCallback())
            }
        }
    }

    private inner class RemoveRecordCallback : () -> Unit {
        /**
         * The order is fixed: first the waveform's stored data is deleted, then the pre-record
         * state is removed, and only then is the progress display refreshed from the cleared
         * state.
         */
        override fun invoke() {
            findViewById<WaveControlView>(R.id.voice_wave_view)?.delPreDBData()
            removePreRecord()
            findViewById<WaveControlView>(R.id.voice_wave_view)?.changeRecordProgress()
        }
    }

    //======================record view operate==============================

    /******************** Gesture ********************/
    private var isStartRecord = false

    private inner class GestureListener : RecordButton.OnGestureListener {
        /**
         * Each new press resets isStartRecord. The length limit is checked before the 20-segment
         * limit, and only the length branch also pauses playback. A false result blocks recording,
         * and the limit toast is posted to the main thread.
         */
        override fun checkRecordStatus(): Boolean {
            isStartRecord = false
            //check max size
            if (findViewById<WaveControlView>(R.id.voice_wave_view).isMaxRecordMp3Time()) {
                //达到最大时长
                cancelRecordFocusable(true)
                onPuase()
                ThreadUtils.runMainThread(CheckRecordTooLong)
                return false
            } else if (mPageInstance.currentPart.recordVoiceParts.size >= 20) {
                //达到最多录音文件
                cancelRecordFocusable(true)
                ThreadUtils.runMainThread(CheckRecordTooMany)
                return false
            } else {
                cancelRecordFocusable(false)
                return true
            }
        }

        override fun onDown() {
            synchronized(mRecordLock) {
                // When checkIsRecord() passes, the cache file is checked against the current
                // status text, the UI switches to recording mode, the listener is told, and then
                // startRecord runs. Otherwise a re-record dialog offers to clear everything.
                if (this@VideoCreateVoiceRecordView.checkIsRecord()) {
                    checkDelCacheRecordFile(this@VideoCreateVoiceRecordView.findViewById<TextView>(R.id.record_txt_status).text.toString())
                    updateRecordLeftIconStatus(false, false)
                    updateRecordTxtStatus("松开录制完成")
                    updateVoiceWaveView(true)
                    updateBtnRecordShowStatus(false)
                    this@VideoCreateVoiceRecordView.findViewById<WaveControlView>(R.id.voice_wave_view).showScrollLine(false)
                    this@VideoCreateVoiceRecordView.findViewById<WaveControlView>(R.id.voice_wave_view).updataPlayViewShowStatus(false)
                    mRecordVoiceProcessListener?.onRecordVoiceStart(mPageInstance.currentPart)
                    startRecord()
                } else {
                    updateRecordLeftIconStatus(false, true)
                    showDialog("确定重新录音?", "选择重新录音，现有文字和音频将会被清除",
                            OnDownClearRecord(), OnDownCancelRecord())
                }
            }
        }

        override fun onUp(isCanncel: Boolean, minRecordTime: Boolean) {
            // Passes minRecordTime as the first argument and the cancel flag as the second;
            // StartRecordTimeout calls cancelRecord in the same order.
            cancelRecord(minRecordTime, isCanncel)
        }

        override fun onClick() {}

        override fun moveLeft(inRange: Boolean) {
            synchronized(mRecordLock) {
                // The left icon turns on only when inRange matches isStartRecord. For example, in
                // range after the first PCM callback gives true, and in range before recording
                // starts gives false.
                updateRecordLeftIconStatus(inRange == isStartRecord, false)
            }
        }

        override fun moveTop(isShowLeft: Boolean) {
            synchronized(mRecordLock) {
                updateRecordLeftIconStatus(isShowLeft, !isStartRecord)
            }
        }

        override fun cancel() {
            // Runs the interface's own cancel first. After that, and only while checkIsRecord()
            // holds, the status text, scroll line and record button are restored according to
            // whether a record file exists, and recording stops with false.
            super.cancel()
            synchronized(mRecordLock) {
                if (this@VideoCreateVoiceRecordView.checkIsRecord()) {
                    updateRecordLeftIconStatus(false, true)
                    this@VideoCreateVoiceRecordView.updateRecordTxtStatus(if (mAudioRecordControl != null && mAudioRecordControl!!.isExistsRecordFile()) "长按继续录" else "长按录音")
                    this@VideoCreateVoiceRecordView.findViewById<WaveControlView>(R.id.voice_wave_view).showScrollLine(mAudioRecordControl != null && mAudioRecordControl!!.isExistsRecordFile())
                    updateVoiceWaveView(false)
                    updateBtnRecordShowStatus(mAudioRecordControl != null && mAudioRecordControl!!.isExistsRecordFile())
                    stopRecord(false)
                }
            }
        }
    }

    /**
     * These are stateless singletons, so ThreadUtils.runMainThread can reuse the same instance on
     * every limit hit. Each one calls cancleToast before showing its message.
     */
    private object CheckRecordTooMany : () -> Unit {
        override fun invoke() {
            ToastUtil.cancleToast()
            ToastUtil.showXMToast("最多可录制20段哦")
        }
    }

    private object CheckRecordTooLong : () -> Unit {
        override fun invoke() {
            ToastUtil.cancleToast()
            ToastUtil.showXMToast("最长可录制10分钟")
        }
    }

    /**
     * Confirm branch of the re-record dialog. It cancels the current part, clears its stored
     * record data and the waveform's data, notifies the listener that the record points are
     * cleared, and resets the button and status text.
     */
    private inner class OnDownClearRecord : () -> Unit {
        override fun invoke() {
            this@VideoCreateVoiceRecordView.mPageInstance.currentPart.run {
                this@VideoCreateVoiceRecordView.cancel(this)
                //清除本地数据
                clearAllRecordData()
                //清除view数据
                findViewById<WaveControlView>(R.id.voice_wave_view)?.dbClear()
                //通知外部清空录音点
                mRecordVoiceProcessListener?.onRecordVoiceClear(this)

                updateRecordLeftIconStatus(false, true)
                updateRecordTxtStatus("长按录音")
            }
        }
    }

    private inner class OnDownCancelRecord : () -> Unit {
        override fun invoke() {
            updateRecordLeftIconStatus(false, true)
        }
    }

    //======================录音启动回调==============================

    private object StartRecordTooLongToast : () -> Unit {
        override fun invoke() {
            ToastUtil.showXMToast("最长可录制10分钟")
        }
    }

    /**
     * Handed to the waveform along with each PCM value. When the waveform invokes it, recording is
     * cancelled, the button loses record focus, and the length-limit toast is shown on the main
     * thread.
     */
    private inner class StartRecordTimeout : () -> Unit {
        override fun invoke() {
            cancelRecord(true, false)
            cancelRecordFocusable(true)
            ThreadUtils.runMainThread(StartRecordTooLongToast)
        }
    }

    private inner class StartRecordListener : (Int) -> Unit {
        /**
         * isStartRecord becomes true only here, on a recording callback, which is why moveLeft and
         * moveTop read it to tell a started recording from a press that has not yet produced data.
         */
        override fun invoke(p1: Int) {
            isStartRecord = true
            findViewById<WaveControlView>(R.id.voice_wave_view).setPCMData(p1, StartRecordTimeout())
        }
    }

    private class PermissionObserver(val isPermissions: () -> Unit) : Observer<Any> {
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onError(e: Throwable) {

        }

        /**
         * The emitted value is cast to Boolean. True runs the granted callback, and anything else
         * shows a permission-denied toast.
         */
        override fun onNext(t: Any) {
            if (t as Boolean) isPermissions.invoke() else {
                ToastUtil.showToast("录音权限被拒绝")
            }
        }
    }

    /**
     * Holds both callbacks along with the title and content, but invoke runs only confirm;
     * ShowDialogCancel below runs only cancel.
     */
    private class ShowDialogConfirm(val title: String, val content: String, val confirm: () -> Unit, val cancel: () -> Unit) : () -> Unit {
        override fun invoke() {
            confirm.invoke()
        }
    }

    private class ShowDialogCancel(val title: String, val content: String, val confirm: () -> Unit, val cancel: () -> Unit) : () -> Unit {
        override fun invoke() {
            cancel.invoke()
        }
    }

    private class DelSelectedConfirm(val ok: () -> Unit, val cancel: () -> Unit) : (String) -> Unit {
        /**
         * The string argument is ignored, and only ok runs.
         */
        override fun invoke(it: String) {
            ok.invoke()
        }
    }

    private class DelSelectedCancel(val ok: () -> Unit, val cancel: () -> Unit) : () -> Unit {
        override fun invoke() {
            cancel.invoke()
        }
    }

}
