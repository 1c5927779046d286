/*
 * Wraps an Android MediaMuxer so that formats and samples can arrive in any order. Formats are
 * collected per target track until trackCount of them are stored. Then all are registered with the
 * muxer, the muxer is started, and samples that came in earlier are written from a FIFO queue.
 * After start, writeSampleData passes samples straight to the muxer. Once the muxer starts, the
 * shared companion lock is notified. stop finalizes the output and release frees the muxer, and
 * both log failures instead of throwing them.
 */
package com.cytelix.core.muxer

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import com.cytelix.core.exception.MediaTargetException
import com.cytelix.core.utils.MediaSample
import java.io.IOException
import java.nio.ByteBuffer
import java.util.LinkedList

@SuppressLint("WrongConstant", "NewApi")
class MediaMuxerMediaTarget(
    outputFilePath: String,
    trackCount: Int,
    orientationHint: Int,
    outputFormat: Int
) : MediaTarget {

    val TAG = MediaMuxerMediaTarget::class.java.simpleName

    var mediaMuxer: MediaMuxer? = null
    /**
     * Counts the formats stored so far; when it reaches trackCount, the muxer is started.
     */
    var numberOfTracksToAdd = 0
    /**
     * Holds samples written before the muxer starts, in arrival order, until addTrack drains them.
     */
    var queue: LinkedList<MediaSample>? = null
    /**
     * Indexed by target track (AUDIO_TRACK 0, VIDEO_TRACK 1), so every targetTrack passed in must
     * be below trackCount.
     */
    private var mediaFormatsToAdd: Array<MediaFormat?>? = null
    var outputFilePath_: String? = null
    var trackCount: Int = 0
    var frame_count:Int = 0
    var video_frame_pts:Int = 0
    var audio_frame_pts:Int = 0
    /**
     * Per-instance switch that decides whether a sample goes to the muxer or to the queue.
     */
    private var muxerStarted = false
    override fun getOutputFilePath(): String {
        return outputFilePath_ ?: ""
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var mLock = Object()
        /**
         * Shared by all instances and reset to false by each construction; it is set to true just
         * before mLock is notified.
         */
        var isStarted: Boolean = false
    }

    init {
        outputFilePath_ = outputFilePath
        this.trackCount = trackCount
        // Constructor failures are rethrown as MediaTargetException: IllegalArgumentException maps
        // to INVALID_PARAMS and IOException to IO_FAILUE.
        try {
            mediaMuxer = MediaMuxer(outputFilePath, outputFormat)
            mediaMuxer?.setOrientationHint(orientationHint)
            numberOfTracksToAdd = 0
            isStarted = false
            queue = LinkedList()
            mediaFormatsToAdd = arrayOfNulls(trackCount)
            frame_count = 0
            video_frame_pts = 0
            audio_frame_pts = 0
        } catch (e: IllegalArgumentException) {
            throw MediaTargetException(
                MediaTargetException.Error.INVALID_PARAMS,
                outputFilePath,
                outputFormat,
                e
            )
        } catch (e: IOException) {
            throw MediaTargetException(
                MediaTargetException.Error.IO_FAILUE,
                outputFilePath,
                outputFormat,
                e
            )
        }
    }

    var targetAudioTrackAdded : Boolean = false
    var targetVideoTrackAdded : Boolean = false

    override fun addTrack(mediaFormat: MediaFormat, targetTrack: Int): Int {
        /**
         * 每种类型的轨道只添加一次，重复添加直接忽略。
         */
        if (targetAudioTrackAdded && targetTrack == AUDIO_TRACK) {
            return 0
        }
        if (targetVideoTrackAdded && targetTrack == VIDEO_TRACK) {
            return 0
        }
        if (targetTrack == AUDIO_TRACK){
            targetAudioTrackAdded = true
            Log.e(TAG, "writeSampleData audio addTrack")
        }

        if (targetTrack == VIDEO_TRACK) {
            targetVideoTrackAdded = true
            Log.e(TAG, "writeSampleData video addTrack")
        }

        // These checks come after the per-track flags are set. A format that arrives after start,
        // or when no array exists, still marks its track as added but returns 0 without being
        // stored.
        if (muxerStarted) {
            return 0;
        }
        if (mediaFormatsToAdd == null) {
            return 0;
        }

        // MediaMuxer needs every track added before start, which is why formats are buffered here.
        // Muxer indices follow array order, so with trackCount 2 audio becomes muxer track 0 and
        // video becomes track 1, matching targetTrack.
        mediaFormatsToAdd!![targetTrack] = mediaFormat
        numberOfTracksToAdd++
        if (numberOfTracksToAdd == trackCount) {
            Log.d(
                TAG,
                "All tracks added, starting MediaMuxer, writing out " + queue!!.size + " queued samples"
            )
            for (mediaFormat in mediaFormatsToAdd!!) {
                mediaMuxer!!.addTrack(mediaFormat);
            }
            mediaMuxer!!.start();
            muxerStarted = true;
            isStarted = true;
            // Wakes any thread that waits on the shared lock for the muxer to start.
            synchronized(mLock) {
                mLock.notifyAll();
                Log.e(TAG, "writeSampleData video isStarted=${isStarted}")
            }
            // 写出混合器启动前缓存的样本
            while (!queue!!.isEmpty()) {
                val sample = queue!!.removeFirst()
                // sample.targetTrack is used directly as the muxer track index, relying on the
                // array-order mapping above.
                mediaMuxer!!.writeSampleData(
                    sample.targetTrack,
                    sample.buffer,
                    sample.info
                );
                Log.e(TAG, "writeSampleData out cache")
            }
        }
        // Returned only after the format was stored; duplicate or late calls return 0 instead.
        return targetTrack
    }

    override fun writeSampleData(targetTrack: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        if (targetTrack == AUDIO_TRACK) {
            Log.d(TAG, "writeSampleData audio")
        }

        if (targetTrack == VIDEO_TRACK) {
            Log.d(TAG, "writeSampleData video")
        }

        if (muxerStarted) {
            mediaMuxer!!.writeSampleData(targetTrack, buffer, info)
        } else {
            // Before start the sample is queued, and addTrack writes it once the last format
            // arrives.
            queue!!.addLast(MediaSample(targetTrack, buffer, info))
        }
    }

    override fun release() {
        Log.e(TAG, "writeSampleData release start")
        // Release errors are logged and swallowed, and the track flags are reset either way so
        // tracks can be added again.
        runCatching {
            mediaMuxer?.release()
            Log.e(TAG, "writeSampleData release success")
        }.onFailure {
            Log.e(TAG, "writeSampleData release error ${it.message}")
        }
        targetVideoTrackAdded = false
        targetAudioTrackAdded = false
    }

    override fun stop() {
        Log.e(TAG, "writeSampleData stop start")
        // Stop errors are logged and swallowed, so the caller gets no exception.
        runCatching {
            mediaMuxer?.stop()
            Log.e(TAG, "writeSampleData stop success")
        }.onFailure {
            Log.e(TAG, "writeSampleData stop error=${it.message}")
        }
    }
}
