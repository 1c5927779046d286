/*
 * Drives microphone capture through AudioCapture and writes each recording segment to its own MP3
 * file through an injected encoder. startRecord stores three callbacks, then on a worker thread
 * registers this object as a listener and starts capture. AudioCapture then calls onStart, which
 * creates the file, appends a RecordPartVoice to the shared list and initialises the encoder.
 * onData encodes buffers and reports a decibel value only while isEncoder is set. stopRecord
 * clears that flag and stops capture, and onRecordComplete then releases the encoder, measures the
 * last segment and fires the completion callback. setRecordLists must be called before data
 * arrives, because onData dereferences the list.
 */
package com.cytelix.piaoquanvideoplus.videocreate.record

import com.devyk.ikavedit.audio.AudioCapture
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice
import com.cytelix.piaoquanvideoplus.videocreate.codec.encode.IMP3Encoder
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * @Description:  录音的控制类
 **/
class AudioRecordControl : IRecorder, AudioCapture.OnRecordListener {


    private val TAG: String = this::class.java.simpleName

    /**
     * 是否开始编码
     */
    @Volatile
    private var isEncoder: Boolean = false

    /**
     * 当前录制的 pcm 数据的时间
     */
    private var mCurRecordPcmTime: Long = 0L


    /**
     * Shared with the caller through setRecordLists. Segments are appended at the end, so the one
     * being recorded is the last element.
     */
    private var mRecordLists: CopyOnWriteArrayList<RecordPartVoice>? = null


    private var start_callback: (() -> Unit)? = null

    private var db_callback: ((db: Int) -> Unit)? = null

    private var stop_callback: (() -> Unit)? = null

    private var mMp3Encoder: IMP3Encoder? = null


    private fun initAudioRecord() {
        AudioCapture.init()
        AudioCapture.addRecordListener(this)
    }


    fun setMP3Encoder(mp3Encoder: IMP3Encoder?) {
        this.mMp3Encoder = mp3Encoder
    }


    fun setRecordLists(recordLists: CopyOnWriteArrayList<RecordPartVoice>) {
        this.mRecordLists = recordLists
    }


    override fun onStart(sampleRate: Int, channels: Int, sampleFormat: Int) {
        // 16 is the mono input channel mask
        val mp3Channels = if (channels == 16) 1 else 2
        val file = createRecordMp3()
        LogUtils.d(TAG, "创建录音文件：$file sampleRate：$sampleRate $mp3Channels $sampleFormat")
        // Duration starts at 0 and is filled in by onRecordComplete once capture ends.
        mRecordLists?.add(RecordPartVoice(file, 0L))
        mMp3Encoder?.init(file, sampleRate, mp3Channels, 128)
        start_callback?.invoke()
    }


    /**
     * The millisecond timestamp in the name gives each segment a new file in the record output
     * directory.
     */
    private fun createRecordMp3(): String {
        return FileUtils.getCreateRecordMp3OutputDir() + File.separator + "record_" + System.currentTimeMillis() + ".mp3"
    }


    override fun <T> onData(data: T) {
        when (data) {
            is ByteArray -> {
                // Buffers are dropped once stopRecord has cleared the flag, and also while the
                // list holds no segment.
                if (isEncoder && mRecordLists!!.size > 0) {
                    mMp3Encoder?.encode(data)

                    val db = mMp3Encoder?.getDB(data) ?: 0
                    db_callback?.invoke(db)

                    LogUtils.d(TAG, "开始编码 分贝值 ${mMp3Encoder?.getDB(data)} ")
                }
            }
            is ShortArray -> {
                if (isEncoder && mRecordLists!!.size > 0) {
                    val db = mMp3Encoder?.getDB(data) ?: 0
                    if (db >= 1 && db <= 80) {
                        LogUtils.d(TAG, "开始编码 分贝值 start ${db} ")
                    }
                    mMp3Encoder?.encode(data)
                    LogUtils.d(TAG, "开始编码 分贝值 end ${mMp3Encoder?.getDB(data)} ")
                    db_callback?.invoke(db)
                }
            }

        }
    }

    override fun onRecordComplete() {
        super.onRecordComplete()
        LogUtils.d(TAG, "onComplete")
        // The encoder is released before the duration is read, so the file is measured after the
        // encoder is done with it.
        ThreadUtils.runChildThread {
            release()
            mRecordLists?.let {
                if (it.size > 0) {
                    var part = it[it.size - 1]
                    part.duration = VideoUitls.getDuration(part.path)
                    LogUtils.d(TAG, "录音的时长:${part.duration}")
                    stop_callback?.invoke()
                }
            }
            // This is cleared even when the list is empty, so the completion callback fires at
            // most once for each startRecord.
            stop_callback = null
        }
    }


    override fun startRecord(
        db: (db: Int) -> Unit,
        startCallback: () -> Unit,
        completeCallback: () -> Unit
    ) {
        start_callback = startCallback
        db_callback = db
        stop_callback = completeCallback
        // Once isEncoder is set, a repeat call only replaces the callbacks and starts no new
        // capture.
        if (!isEncoder) {
            ThreadUtils.runChildThread {
                isEncoder = try {
                    initAudioRecord()
                    if (!AudioCapture.isRecording())
                        AudioCapture.startRecording()
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On failure the flag ends up false and capture is stopped, so onData encodes
                    // nothing.
                    stopRecord()
                    false
                }
            }

        }
    }

    override fun stopRecord() {
        LogUtils.d(TAG, "停止编码")
        isEncoder = false
        ThreadUtils.runChildThread {
            AudioCapture.stopRecording()
        }
    }

    /**
     * stop_callback is kept here because onRecordComplete calls release before it invokes that
     * callback.
     */
    override fun release() {
        mMp3Encoder?.release()
        start_callback = null
        db_callback = null
    }

    /** A new segment is recorded from time 0. */
    fun recodeProgressReset() {
        mCurRecordPcmTime = 0L
    }

    /**
     * 是否存在录音
     */
    fun isExistsRecordFile(): Boolean {
        return (mRecordLists?.size ?: 0) > 0
    }

    fun getRecordRes(): CopyOnWriteArrayList<RecordPartVoice>? {
        return mRecordLists
    }

    /**
     * Undoes the most recent segment by removing the last entry and deleting its file if it
     * exists. Returns false when the list is null or empty.
     */
    fun removePreRecordFile(): Boolean {
        mRecordLists?.let {
            if (it.size > 0) {
                val currentPart = it.removeAt(it.size - 1)
                LogUtils.d(TAG, "删除录音文件：$currentPart")
                if (File(currentPart.path).exists()) {
                    File(currentPart.path).delete()
                }
                return true
            } else {
                return false
            }
        }
        return false
    }

}
