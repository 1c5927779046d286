/*
 * Decodes a time range of an audio file and re-encodes it as AAC into a shared MediaMuxer track,
 * as a Runnable meant for its own thread. run() sets up the decoder from the source format, then
 * the encoder with the same sample rate, channel count and bit rate, and seeks. It then feeds
 * samples through decodeInputBuffer, decodeOutputBuffer, encodeData and writeEncodeData, which
 * pass PCM from one codec to the other and write the AAC output to mediaMuxer. Three latches
 * coordinate with the video side: countDownLatch is counted down once the audio track is added,
 * writing waits on waitVideoCompleteLatch, and waitAudioCompleteLatch is counted down when run()
 * ends, whether it succeeded or failed. Progress and errors go to audioTaskListener.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM
import android.media.MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
import android.media.MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
import android.media.MediaCodec.INFO_TRY_AGAIN_LATER
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log

import com.cytelix.piaoquanvideoplus.videocreate.codec.extractor.AudioExtractor
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaCodecSupport

import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import kotlin.math.min

@Deprecated("合入音频后的视频经过微信压缩发送，会无法播放（没有声音）")
class AudioTask(private val mediaMuxer: MediaMuxer,
                private val countDownLatch: CountDownLatch,
                private val waitVideoCompleteLatch: CountDownLatch,
                private val waitAudioCompleteLatch: CountDownLatch,
                private val musicPath: String,
                private val musicStartTime: Long,
                private val musicEndTime: Long,
                private val audioTaskListener: AudioTaskListener) : Runnable {
    private val TAG = "AudioTask"
    private lateinit var mEncodeCodec: MediaCodec
    private lateinit var mDecodeCodec: MediaCodec
    private lateinit var mDecodeInputBuffer: Array<ByteBuffer>
    private lateinit var mDecodeOutputBuffer: Array<ByteBuffer>
    private lateinit var mEncodeInputBuffer: Array<ByteBuffer>
    private lateinit var mEncodeOutputBuffer: Array<ByteBuffer>
    /**
     * Muxer track index. It stays -1 until the encoder first reports its output format and is
     * assigned only once.
     */
    private var mAudioTrackIndex = -1

    private val MAX_INPUT_SIZE = 10 * 1024;
    private var encodeBitRate = 64 * 1024
    private var encodeSampleRate = 44000
    private var encodeChannelCount = 2
    private val TIMEOUT_US = 1000L
    private var audioExtractor = AudioExtractor(musicPath)
    /**
     * Shared by every decodeOutputBuffer call; drainToEndOfStream reads its flags to see when the
     * decoder has emitted end of stream.
     */
    val info = MediaCodec.BufferInfo()

    /**
     * Must run after initAudioDecode, which overwrites encodeSampleRate, encodeChannelCount and
     * encodeBitRate with the source's values, so the AAC encoder takes PCM in the decoder's
     * layout. The maximum input size is five times the platform's minimum record buffer for those
     * settings.
     */
    private fun initAudioEncode() {
        val minBufferSize = AudioRecord.getMinBufferSize(encodeSampleRate, encodeChannelCount, AudioFormat.ENCODING_PCM_16BIT)
        mEncodeCodec = MediaCodec.createEncoderByType(MediaCodecSupport.AAC_MIME)
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, encodeSampleRate, encodeChannelCount)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, encodeBitRate)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, minBufferSize * 5)
        mEncodeCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        mEncodeCodec.start()
        mEncodeInputBuffer = mEncodeCodec.inputBuffers
        mEncodeOutputBuffer = mEncodeCodec.outputBuffers
    }

    private fun initAudioDecode() {
        audioExtractor.getFormat()!!.also {
            val mime = it.getString(MediaFormat.KEY_MIME)

            val sampleRate = it.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            // A source without a bit rate key keeps the current encodeBitRate, which defaults to
            // 64 * 1024.
            val bitRate: Int = if (it.containsKey(MediaFormat.KEY_BIT_RATE)) it.getInteger(MediaFormat.KEY_BIT_RATE) else encodeBitRate
            val channelCount: Int = it.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

            encodeBitRate = bitRate
            encodeSampleRate = sampleRate
            encodeChannelCount = channelCount

            mDecodeCodec = MediaCodec.createDecoderByType(mime)
            mDecodeCodec.configure(it, null, null, 0)
            mDecodeCodec.start()
            mDecodeInputBuffer = mDecodeCodec.inputBuffers
            mDecodeOutputBuffer = mDecodeCodec.outputBuffers
        }
    }

    private var cancel = false
    private var mLastExtractorPts = 0L
    override fun run() {
        try {
            initAudioDecode()
            initAudioEncode()

            // musicStartTime is in milliseconds, but the extractor works in microseconds. The
            // returned value is subtracted from every extractor timestamp, so output timestamps
            // start near zero.
            val ptsStartTime = audioExtractor.seek(musicStartTime * 1000)
            Log.e(TAG, "seekResult = $ptsStartTime , musicStartTime = $musicStartTime , musicEndTime ="
                + "$musicEndTime")
            // A true result means input ran out, or an input dequeue failed, before the end time
            // was reached.
            val seekEnd = decodeInputBuffer(audioExtractor, ptsStartTime)
            //如果提前结束需要回滚解码器
            if (seekEnd) {
                //重新从文件解析，寻找pts对应的帧
                audioExtractor = AudioExtractor(musicPath)
                audioExtractor.getFormat()!!
                // Flushing discards samples already queued in the decoder, so decoding restarts
                // cleanly from the re-seek position, which is the last sample actually queued.
                mDecodeCodec.flush()
                val retrySeekResult = audioExtractor.seek(mLastExtractorPts)
                Log.e(TAG, "【retry】retrySeekResult = $retrySeekResult , mLastExtractorPts = $mLastExtractorPts ," +
                    " musicStartTime = $musicStartTime , musicEndTime =" +
                    "$musicEndTime")
                if (retrySeekResult > 0) {
                    // The original ptsStartTime is reused so timestamps stay on the same timeline.
                    // This call's result is not checked, so there is at most one retry.
                    decodeInputBuffer(audioExtractor, ptsStartTime)
                }
            }
        } catch (e: Exception) {
            audioTaskListener.onAudioError(e.message)
            Log.e(TAG, e.message.toString())
            e.printStackTrace()
        } finally {
            // Counted down in finally so the waiting side is released on error as well as on
            // success, before the codecs are released.
            waitAudioCompleteLatch.countDown()
            release()
        }
        Log.e(TAG, "audio task complete")
    }



    /**
     * Feeds compressed samples into the decoder one at a time. It drains one decoder output after
     * each queued sample, or whenever no input buffer is free. It returns false when it reaches
     * the end time or is cancelled. Example: with ptsStartTime 3,000,000 and an extractor
     * timestamp of 3,500,000, the sample is queued at pts 500,000.
     */
    private fun decodeInputBuffer(audioExtractor: AudioExtractor, ptsStartTime: Long): Boolean {
        while (!cancel) {
            var inputBufferIndex = mDecodeCodec.dequeueInputBuffer(TIMEOUT_US)
            Log.e(TAG, "inputBufferIndex = $inputBufferIndex")
            if (inputBufferIndex < 0) {
                if (inputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    mDecodeInputBuffer = mDecodeCodec.inputBuffers
                    continue
                }
                if (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    decodeOutputBuffer()
                    continue
                }
                // Any other negative index returns true and sends run() into the reopen-and-retry
                // path.
                return true
            }
            val sampleSize = audioExtractor.readBuffer(mDecodeInputBuffer[inputBufferIndex])
            val extractorPts = audioExtractor.getCurrentTimestamp()
            val pts = extractorPts - ptsStartTime
            Log.e(TAG, "sample size = $sampleSize , pts = $pts , endTime = $musicEndTime")
            // An empty read before the end time sends run() into its retry path.
            if (sampleSize <= 0) {
                return true
            }
            // musicEndTime is in milliseconds. The first sample past it is read but not queued;
            // its buffer carries end-of-stream instead, and the loop ends normally.
            if (extractorPts > musicEndTime * 1000) {
                mDecodeCodec.queueInputBuffer(inputBufferIndex, 0, 0, pts, BUFFER_FLAG_END_OF_STREAM)
                drainToEndOfStream(pts)
                return false
            } else {
                // Remembered so run() can re-seek to this absolute position if input ends early.
                mLastExtractorPts = extractorPts
                mDecodeCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize,
                    pts,
                    0)
                decodeOutputBuffer()
            }
        }
        return false
    }

    /**
     * Pulls decoder output until its end-of-stream flag appears, so all remaining PCM reaches the
     * encoder. It then queues an empty end-of-stream input to the encoder, waiting as long as
     * needed for a free buffer, and drains the encoder until its end-of-stream output.
     */
    private fun drainToEndOfStream(presentationTimeUs: Long) {
        while (!cancel && (info.flags and BUFFER_FLAG_END_OF_STREAM) == 0) {
            decodeOutputBuffer()
        }
        val inputBufferIndex = mEncodeCodec.dequeueInputBuffer(-1)
        if (inputBufferIndex >= 0) {
            mEncodeCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, BUFFER_FLAG_END_OF_STREAM)
        }
        writeEncodeData(true)
    }

    /**
     * Handles at most one decoder output per call, waiting up to TIMEOUT_US. The PCM is copied
     * into a new array because the codec buffer is released before the data is encoded. Empty
     * buffers, such as the end-of-stream one, are not passed on.
     */
    private fun decodeOutputBuffer() {
        var outputBufferIndex = mDecodeCodec.dequeueOutputBuffer(info, TIMEOUT_US)
        if (outputBufferIndex >= 0) {
            if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                mDecodeCodec.releaseOutputBuffer(outputBufferIndex, false)
                return
            }
            val outData = ByteArray(info.size)
            mDecodeOutputBuffer[outputBufferIndex].position(info.offset)
            mDecodeOutputBuffer[outputBufferIndex].limit(info.offset + info.size)
            mDecodeOutputBuffer[outputBufferIndex].get(outData)
            mDecodeOutputBuffer[outputBufferIndex].clear()
            mDecodeCodec.releaseOutputBuffer(outputBufferIndex, false)
            if (outData.isNotEmpty()) {
                encodeData(outData, info.presentationTimeUs)
            }

        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            mDecodeOutputBuffer = mDecodeCodec.outputBuffers
        }
    }


    @Synchronized
    private fun encodeData(input: ByteArray, presentationTimeUs: Long) {
        // A timeout of -1 blocks until the encoder frees an input buffer. Afterwards
        // writeEncodeData drains whatever output is ready without waiting.
        val inputBufferIndex = mEncodeCodec.dequeueInputBuffer(-1)
        if (inputBufferIndex >= 0) {
            val inputBuffer = mEncodeInputBuffer[inputBufferIndex]
            inputBuffer.clear()
            inputBuffer.put(input)
            mEncodeCodec.queueInputBuffer(inputBufferIndex, 0, input.size, presentationTimeUs, 0)
        }
        writeEncodeData(false)
    }

    /**
     * With isEOS false, the loop stops at INFO_TRY_AGAIN_LATER. With isEOS true, that negative
     * index falls through to the final continue, so the loop polls until the encoder emits its
     * end-of-stream buffer or the task is cancelled.
     */
    private fun writeEncodeData(isEOS: Boolean = false) {
        val encodeInfo = MediaCodec.BufferInfo()

        while (!cancel) {
            // A zero timeout makes this a non-blocking drain that stops at INFO_TRY_AGAIN_LATER,
            // unless it is draining to end of stream.
            val encodeOutputBufferIndex = mEncodeCodec.dequeueOutputBuffer(encodeInfo, 0)
            if (encodeOutputBufferIndex == INFO_TRY_AGAIN_LATER && !isEOS) {
                break
            } else if (encodeOutputBufferIndex == INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is added only on the first format change.
                if (mAudioTrackIndex < 0) {
                    val newFormat = mEncodeCodec.outputFormat
                    mAudioTrackIndex = mediaMuxer.addTrack(newFormat)
                    //通知混合器添加音频轨道完成
                    countDownLatch.countDown()
                    Log.e("LockTag", "Audio Track Add ! 等待视频合成")
                    //通知视频编码，音频轨道已添加成功，待视频轨道添加成功后一并开始写入流
                    waitVideoCompleteLatch.await()
                    Log.e("LockTag", "视频合成完成")
                }
                continue
            } else if (encodeOutputBufferIndex == INFO_OUTPUT_BUFFERS_CHANGED) {
                mEncodeOutputBuffer = mEncodeCodec.outputBuffers
                continue
            } else if (encodeOutputBufferIndex < 0) {
                continue
            }

            //正常情况
            if (encodeInfo.flags == BUFFER_FLAG_END_OF_STREAM) {
                // The flags are compared for exact equality, so end of stream combined with
                // another flag is written like a normal sample.
                break
            }

            val outBitsSize = encodeInfo.size
            val outputBuffer = mEncodeOutputBuffer[encodeOutputBufferIndex]

            outputBuffer.position(encodeInfo.offset)
            // Restricts the buffer to the encoded frame, so writeSampleData reads only from offset
            // to offset plus size.
            outputBuffer.limit(encodeInfo.offset + outBitsSize)
            outputBuffer.position(encodeInfo.offset)

            mediaMuxer.writeSampleData(mAudioTrackIndex, outputBuffer, encodeInfo)
            mEncodeCodec.releaseOutputBuffer(encodeOutputBufferIndex, false)
            val totalDuration = musicEndTime - musicStartTime
            // totalDuration is in milliseconds and the timestamp is in microseconds, so dividing
            // gives a thousandfold ratio, and dividing by 10 turns that into a percentage.
            // Example: 5,000,000 µs into a 20,000 ms range gives 250, then 25 percent. Results are
            // capped at 100.
            val progress = min((encodeInfo.presentationTimeUs / totalDuration / 10), 100L).toInt()
            audioTaskListener.onAudioProgress(progress)
        }
    }

    /**
     * Sets a flag that is checked at the top of each decode and encode loop. Blocking dequeues and
     * the latch wait are not interrupted by it.
     */
    fun cancel() {
        cancel = true
    }

    /**
     * Called from run()'s finally block. If a codec was never created, accessing it throws and the
     * catch absorbs the exception.
     */
    fun release() {
        try {
            mEncodeCodec.stop()
            mEncodeCodec.release()
            mDecodeCodec.stop()
            mDecodeCodec.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
