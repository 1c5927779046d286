/*
 * Decodes a file's audio track and streams the PCM output to an AudioTrack, scaling samples by a
 * volume factor. The base decoder gets an AudioExtractor from initExtractor and passes the track
 * format to initSpecParams, which stores the channel count, sample rate and PCM encoding.
 * initRender uses those stored values to size a scratch buffer and to create and start the
 * AudioTrack, so it must run after initSpecParams. render copies each decoded buffer into the
 * scratch buffer, applies the volume and writes it out; doneDecode and stop stop and release the
 * track.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.decode

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log

import com.arthenica.mobileffmpeg.FFprobe
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.AudioUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.codec.extractor.AudioExtractor
import com.cytelix.piaoquanvideoplus.videocreate.codec.extractor.IExtractor

import java.nio.ByteBuffer

class AudioDecoder(filePath: String) : BaseDecoder(filePath) {

    /**
     * A scratch buffer of 16-bit samples, created in initRender and replaced in render when a
     * decoded buffer holds more samples than it can.
     */
    private var mAudioOutTempBuf: ShortArray? = null
    private var mAudioTrack: AudioTrack? = null
    private var mIExtractor: IExtractor? = null
    /**
     * Stays -1 if initSpecParams fails before it reads the format.
     */
    private var mSampleRate = -1
    private var mChannels = 1
    private var mPCMEncodeBit = AudioFormat.ENCODING_PCM_16BIT
    /**
     * Volatile, so a factor set by changeVolume on another thread is seen by render.
     */
    @Volatile
    private var mVolume = 1f

    override fun initExtractor(path: String): IExtractor {
        return initAudioExtractor(path)
    }

    private fun initAudioExtractor(path: String): IExtractor {
        mIExtractor = AudioExtractor(path)
        return mIExtractor!!
    }

    override fun initSpecParams(format: MediaFormat) {
        try {
            mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            // When FFprobe gives a sample rate, it replaces the rate from the format. Any failure
            // here is only logged, and the format's rate is kept. If the list has fewer than two
            // streams, the exception lands in this catch.
            try {
                val mediaInformation = FFprobe.getMediaInformation(getFilePath())
                if (mediaInformation != null) {
                    if (mediaInformation.streams != null) {
                        //表示音频采样率
                        if (mediaInformation.streams[1] != null) {
                            val sampleRate = mediaInformation.streams[1].sampleRate
                            mSampleRate = sampleRate.toInt()
                        }
                    }
                }
            } catch (e: Exception) {
                val message = e.message
                if (message != null) {
                    LogUtils.d("initSpecParams", message)
                }
            }
            // KEY_PCM_ENCODING is optional, so 16-bit is used when it is absent; render reads
            // samples as shorts in either case.
            mPCMEncodeBit = if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                format.getInteger(MediaFormat.KEY_PCM_ENCODING)
            } else {
                AudioFormat.ENCODING_PCM_16BIT
            }
            // If the format has no bit rate, this throws into the outer catch, but the channels,
            // rate and encoding are already stored by then.
            val bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE)
            Log.e("Audio",
                    "video audio - channels = " + mChannels + " , sampleRate = " + mSampleRate + " , pcmEncodingBit = " + mPCMEncodeBit + " , bitRate = " + bitRate
            )
        } catch (ignore: Exception) {
        }
    }

    override fun configCodec(codec: MediaCodec, format: MediaFormat): Boolean {
        // No surface, crypto or flags are passed, so decoded audio is read from the codec's output
        // buffers.
        codec.configure(format, null, null, 0)
        return true
    }

    override fun initRender(): Boolean {
    // Any channel count other than 1 is played as stereo.
    var channel = if (mChannels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
    var minBufferSize = AudioTrack.getMinBufferSize(
            mSampleRate,
            channel,
            mPCMEncodeBit
    )
        // The minimum size is in bytes, and halving it gives a count of 16-bit samples; for
        // example, 3528 bytes becomes 1764 shorts.
        mAudioOutTempBuf = ShortArray(minBufferSize / 2)
        // Streaming mode takes the data through write() as it is decoded; play() starts now so
        // each write is heard at once.
        mAudioTrack = AudioTrack(
                AudioManager.STREAM_MUSIC,
                mSampleRate,
                channel,
                mPCMEncodeBit,
                minBufferSize,
                AudioTrack.MODE_STREAM
        )
        mAudioTrack!!.play()
        return true
    }

    override fun render(outputBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        //需要处理声音的音量
        if (this.mAudioOutTempBuf!!.size < bufferInfo.size / 2) {
            mAudioOutTempBuf = ShortArray(bufferInfo.size / 2)
        }
        // Moves to the start so the short view begins at the first byte, then copies size/2
        // samples.
        outputBuffer.position(0)
        outputBuffer.asShortBuffer()[mAudioOutTempBuf, 0, bufferInfo.size / 2]
        // The volume is applied across the whole array, but only the first size/2 samples are
        // written after it.
        if (mVolume >= 0) {
            AudioUtils.adjustmentVolume(
                    mAudioOutTempBuf!!, this.mAudioOutTempBuf!!.size, mVolume
            )
        }
        mAudioTrack!!.write(mAudioOutTempBuf!!, 0, bufferInfo.size / 2)
    }

    /**
     * Any exception from stopping or releasing the track is ignored.
     */
    override fun doneDecode() {
        try {
            mAudioTrack?.stop()
            mAudioTrack?.release()
        } catch (e: Exception) {
        }
    }

    override fun stop() {
        // The base decoder stops first, then the track is stopped and released; a failure is
        // logged, not rethrown.
        super.stop()
        try {
            mAudioTrack?.stop()
            mAudioTrack?.release()
        } catch (e: Exception) {
            LogUtils.e(LogUtils.TAG, "stop:" + e.message)
        }
    }

    /**
     * 重置开始和结束时间
     */
    override fun resetPlayRangeTime() {
        // Flushing drops audio already queued in the track, so old samples do not play after the
        // range is reset.
        super.resetPlayRangeTime()
        mAudioTrack?.flush()
    }

    /**
     * Only the stored factor changes here; render uses it from the next decoded buffer.
     */
    fun changeVolume(volume: Float) {
        mVolume = Utils.range(volume.toInt(), 0f, 1f)
        LogUtils.d(LogUtils.TAG, "changeVolume:$mVolume")
    }

    override fun check(): Boolean = true
}
