/*
 * Decodes the audio track of a file with MediaCodec and hands the raw PCM to an IDecodeCallback.
 * The decoder hooks feed the callback in order. initSpecParams reads channels, sample rate and PCM
 * encoding from the track format and reports them through onStart. render copies each output
 * buffer into a byte array for onData, and doneDecode ends with onComplete and the file path. The
 * callback has to be set before decoding starts, or onStart is missed.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.decode

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import com.arthenica.mobileffmpeg.FFprobe
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.codec.extractor.AudioExtractor
import com.cytelix.piaoquanvideoplus.videocreate.codec.extractor.IExtractor
import java.nio.ByteBuffer
import java.util.Arrays

class MP3Decoder(path: String) : BaseDecoder(path) {
    private var TAG: String = javaClass.simpleName
    private var mIExtractor: IExtractor? = null
    /**
     * The defaults of 44100 Hz, mono and 16-bit PCM stay in place when initSpecParams fails before
     * reading a value.
     */
    private var mSampleRate: Int = 44100
    private var mChannels: Int = 1
    private var mPCMEncodeBit = AudioFormat.ENCODING_PCM_16BIT
    /**
     * The output array is reused and is reallocated only when a buffer of a different size
     * arrives.
     */
    private var mAudioOutTempBuf: ByteArray? = null
    var callback: IDecodeCallback? = null

    @Volatile
    private var mVolume = 1f

    interface IDecodeCallback {
        fun onStart(mSampleRate: Int, mChannels: Int, mPCMEncodeBit: Int)

        fun onData(data: ByteArray)
        fun onComplete(filePath: String)
    }

    override fun initExtractor(path: String): IExtractor {
        return initAudioExtractor(path)
    }

    private fun initAudioExtractor(path: String): IExtractor {
        mIExtractor = AudioExtractor(path)
        return mIExtractor as IExtractor
    }

    override fun initRender(): Boolean {
        return true
    }

    override fun initSpecParams(format: MediaFormat) {
        // Any failure in this block skips onStart and leaves the values read so far in place. A
        // missing channel-count or sample-rate key is one such failure.
        try {
            mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            try {
                // The sample rate that FFprobe reports for the stream at index 1 replaces the
                // format's rate. If that stream is missing or its rate cannot be parsed, the
                // exception is only logged and the MediaFormat rate stays.
                var mMediaInformation = FFprobe.getMediaInformation(getFilePath())
                if (mMediaInformation != null && mMediaInformation.streams != null && mMediaInformation.streams.get(
                        1
                    ) != null
                ) {
                    val sampleRate = mMediaInformation.streams.get(1).sampleRate
                    mSampleRate = sampleRate.toInt()
                }
            } catch (e: java.lang.Exception) {
                e.message?.let { LogUtils.e("initSpecParams", it) }
            }

            mPCMEncodeBit =
                if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) format.getInteger(
                    MediaFormat.KEY_PCM_ENCODING
                ) else AudioFormat.ENCODING_PCM_16BIT
            // The bit rate is optional in the format and is only logged.
            val bitRate: Int? =
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) format.getInteger(
                    MediaFormat.KEY_BIT_RATE
                ) else null
            Log.e(
                "Audio",
                "video audio - channels = $mChannels , sampleRate = $mSampleRate , pcmEncodingBit = $mPCMEncodeBit , bitRate = $bitRate"
            )
            callback?.onStart(mSampleRate, mChannels, mPCMEncodeBit)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun configCodec(codec: MediaCodec, format: MediaFormat): Boolean {
        // No surface is given, so decoded PCM stays in the output buffers for render to copy.
        codec.configure(format, null, null, 0)
        return true
    }

    override fun render(outputBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // Buffers of 4608, 4608 and then 4096 bytes allocate, then reuse the zeroed array, then
        // allocate again. The same array goes to every onData call, so a callback that keeps it
        // past the call may see it overwritten.
        if (mAudioOutTempBuf == null || mAudioOutTempBuf == null || mAudioOutTempBuf?.size != bufferInfo.size
        ) {
            mAudioOutTempBuf = ByteArray(bufferInfo.size)
        } else {
            Arrays.fill(mAudioOutTempBuf, 0.toByte())
        }
        // This copies bufferInfo.size bytes, the array's length, from the buffer's current
        // position into the array.
        outputBuffer[mAudioOutTempBuf]
        LogUtils.d(TAG, "数据包 size:${bufferInfo.size}")
        callback?.onData(mAudioOutTempBuf!!)
    }

    override fun doneDecode() {
        callback?.onComplete(getFilePath())
    }

    override fun check(): Boolean {
        return true
    }

    override fun stop() {
        super.stop()
    }

    override fun resetPlayRangeTime() {
        super.resetPlayRangeTime()
    }

    /**
     * 改变音量
     */
    fun changeVolume(volume: Float) {
        mVolume = Utils.range(volume.toInt(), 0f, 1f)
        LogUtils.d(LogUtils.TAG, "changeVolume:$mVolume")
    }

    fun setDecodeCallback(callback: IDecodeCallback) {
        this.callback = callback
    }
}
