/*
 * Wraps one shared AudioRecord for microphone capture, plus audio-focus handling. initAudioRecord
 * builds the recorder from the default 16 kHz mono 16-bit PCM settings or from given ones, and
 * stores the minimum buffer size that the read overloads use as their default length. startRecord,
 * stopRecord and releaseRecord then act on that same instance. The permission check either asks
 * the system or, on older or listed devices, runs a short test recording. requestAudioFocus stores
 * four callbacks that the focus listener calls, and abandonAudioFocus clears them.
 */
package com.cytelix.core.audio

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat

import java.nio.ByteBuffer
import java.util.Locale

object AudioUtils {
    private val TAG = AudioUtils::class.java.simpleName
    /**
     * Default capture settings; their setters are private, and they serve as default arguments for
     * getMinBufferSize and initAudioRecord.
     */
    var AUDIO_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private set

    var SAMPLE_RATE_IN_HZ = 16000
        private set

    var AUDIO_FROMAT = AudioFormat.ENCODING_PCM_16BIT
        private set
    var AUDIO_SOURCE = MediaRecorder.AudioSource.MIC
        private set

    /**
     * Set by initAudioRecord; until then it is 0, so read calls that use the default length ask
     * for zero units.
     */
    private var mBufferSizeInBytes = 0
    private var mAudioRecord: AudioRecord? = null
    /**
     * Non-null only while a focus request is held, which is how abandonAudioFocus knows there is
     * something to give up.
     */
    var mAudioManager: AudioManager? = null

    /**
     * Set by requestAudioFocus and cleared by abandonAudioFocus; the focus listener invokes them.
     */
    var onGankAudio:(() -> Unit)?= null
    var onLossAudio:(() -> Unit) ?= null
    var onLossTransientAudio:(() -> Unit)?= null
    var onLossTransientCanDuck:(() -> Unit)?= null

    /**
     * Maps each of four focus codes to one callback; any other code is ignored, and a null
     * callback is skipped.
     */
    private val onAudioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> onGankAudio?.invoke()
                AudioManager.AUDIOFOCUS_LOSS -> onLossAudio?.invoke()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> onLossTransientAudio?.invoke()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> onLossTransientCanDuck?.invoke()
            }
        }
    }

    fun getBufferSize() = mBufferSizeInBytes

    fun getAudioRecord() = mAudioRecord

    /**
     * 判断是否需要通过实际录音来检测录音权限：6.0以下的系统，以及6.0以上的部分特殊品牌手机
     */
    private fun isSpecialDevice(): Boolean {
        val brand = Build.BRAND
        Log.e("permission", "Build.BRAND:$brand")
        // On API 23 and up, only the listed brands, compared in lowercase, need the test
        // recording; below 23 every device does.
        if (Build.VERSION.SDK_INT >= 23) {
            when (brand.lowercase(Locale.getDefault())) {
                "smartisan", "xiaomi", "oppo", "vivo", "lenovo", "meizu" -> return true
            }
            return false
        }
        return true
    }

    /**
     * Returns the platform minimum in bytes, or a negative error code when the rate, channel and
     * format combination is unsupported.
     */
    fun getMinBufferSize(
        sampleRateInHz: Int = SAMPLE_RATE_IN_HZ,
        channelConfig: Int = AUDIO_CHANNEL_CONFIG,
        audioFormat: Int = AUDIO_FROMAT
    ): Int {
        return AudioRecord.getMinBufferSize(
            sampleRateInHz,
            channelConfig,
            audioFormat
        )
    }

    /**
     * 初始化使用MIC音频源，采样率为16000，单声道，采样位数为16位
     *
     */
    fun initAudioRecord(
        audioSource: Int = AUDIO_SOURCE,
        sampleRateInHz: Int = SAMPLE_RATE_IN_HZ,
        channelConfig: Int = AUDIO_CHANNEL_CONFIG,
        audioFormat: Int = AUDIO_FROMAT
    ): Boolean {
        // Frees the previous recorder's native resources before the reference is overwritten.
        if (mAudioRecord != null) {
            mAudioRecord?.release()
        }
        // Constructor exceptions are logged and reported as false, while a recorder that is built
        // but fails to initialize is released and turned into an exception below.
        try {
            mBufferSizeInBytes = getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)
            mAudioRecord = AudioRecord(
                audioSource, sampleRateInHz, channelConfig, audioFormat,
                mBufferSizeInBytes
            )
        } catch (e: Exception) {
            Log.e(TAG, "AudioRecord init error :" + e.message)
            return false
        }
        if (mAudioRecord?.state != AudioRecord.STATE_INITIALIZED) {
            releaseRecord()
            throw RuntimeException("\u68c0\u67e5\u97f3\u9891\u6e90\u662f\u5426\u4e3a\u5360\u7528\uff1f")
        }
        return true
    }

    /**
     * Same result as checkAudioPermission.
     */
    fun isHasPermission(context: Context): Boolean {
        return checkAudioPermission(context)
    }

    /**
     * 判断是否有录音权限
     */
    @SuppressLint("ObsoleteSdkInt")
    fun checkAudioPermission(context: Context): Boolean {
        try {
            // For devices isSpecialDevice selects, the answer comes from actually starting a 44.1
            // kHz mono 16-bit recorder and checking whether it reached the recording state.
            if (isSpecialDevice()) {
                val bufferSize =
                    AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                val audioRecord = AudioRecord(
                    MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize
                )

                // Every catch branch still reports the recording state, so a start that throws but
                // left recording on counts as granted; finally always stops and releases the test
                // recorder.
                return try {
                    audioRecord.startRecording()
                    audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING
                } catch (e: Throwable) {
                    audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING
                } finally {
                    audioRecord.stop()
                    audioRecord.release()
                }
            } else {
                return hasPermission(context, Manifest.permission.RECORD_AUDIO)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when an exception escaped above, so any failure counts as no permission.
        return false
    }

    /**
     * 判断是是否有对应权限
     */
    private fun hasPermission(context: Context, permissionCode: String): Boolean {
        Log.e("permission", "permissionCode:$permissionCode")
        var isHasPermission = false
        try {
            Log.e(
                "permission", ("checkSelfPermission:" +
                        (ActivityCompat.checkSelfPermission(
                            context,
                            permissionCode
                        ) == PackageManager.PERMISSION_GRANTED)).toString()
            )
            // checkSelfPermission is queried twice, once for the log and once for the result; if
            // it throws, the result stays false.
            isHasPermission = ActivityCompat.checkSelfPermission(
                context,
                permissionCode
            ) == PackageManager.PERMISSION_GRANTED
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isHasPermission
    }

    /**
     * Does nothing when no recorder exists or its state is not initialized, as after
     * releaseRecord.
     */
    fun startRecord() {
        if (mAudioRecord?.state == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord?.startRecording()
        }
    }

    fun stopRecord() {
        if (mAudioRecord?.state == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord?.stop()
        }
    }

    /**
     * Frees the native recorder but keeps the reference; its state becomes uninitialized, so start
     * and stop are then skipped until initAudioRecord runs again.
     */
    fun releaseRecord() {
        mAudioRecord?.release()
    }

    /**
     * Each overload forwards to the matching AudioRecord.read and returns 0 when no recorder
     * exists, otherwise the amount read or a negative error code.
     */
    fun read(
        bufferSize: Int = mBufferSizeInBytes,
        offsetInBytes: Int = 0,
        byte: ByteArray
    ): Int {
        return mAudioRecord?.read(byte, offsetInBytes, bufferSize) ?: 0
    }

    /**
     * The default length is the byte count from getMinBufferSize but is passed as a count of
     * shorts: with a 1280-byte minimum, this asks for 1280 shorts.
     */
    fun read(
        bufferSize: Int = mBufferSizeInBytes,
        offsetInBytes: Int = 0,
        short: ShortArray
    ): Int {
        return mAudioRecord?.read(short, offsetInBytes, bufferSize) ?: 0
    }

    /**
     * AudioRecord reads into a ByteBuffer only when it is a direct buffer.
     */
    fun read(
        bufferSize: Int = mBufferSizeInBytes,
        buffer: ByteBuffer
    ): Int {
        return mAudioRecord?.read(buffer, bufferSize) ?: 0
    }

    fun read(
        bufferSize: Int = mBufferSizeInBytes,
        buffer: ByteArray
    ): Int {
        return mAudioRecord?.read(buffer, 0, bufferSize) ?: 0
    }

    // 获取焦点
    fun requestAudioFocus(context: Context, gankAudio:() -> Unit, lossAudio:() -> Unit, lossTransientAudio:() -> Unit, lossTransientCanDuck:() -> Unit) {
        // An earlier request is abandoned first, which also clears the old callbacks before the
        // new ones are stored.
        if (null != mAudioManager) {
            abandonAudioFocus()
        }
        onGankAudio = gankAudio
        onLossAudio = lossAudio
        onLossTransientAudio = lossTransientAudio
        onLossTransientCanDuck = lossTransientCanDuck
        mAudioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Asks for transient focus on the music stream; the returned grant code is ignored.
        mAudioManager?.requestAudioFocus(
            onAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
    }

    fun abandonAudioFocus() {
        // On API 7 or lower it returns at once, leaving the manager and callbacks in place.
        if (Build.VERSION.SDK_INT <= 7) {
            return
        }
        if (null != mAudioManager) {
            mAudioManager?.abandonAudioFocus(onAudioFocusChangeListener)
            mAudioManager = null
        }
        onGankAudio = null
        onLossAudio = null
        onLossTransientAudio = null
        onLossTransientCanDuck = null
    }

}
