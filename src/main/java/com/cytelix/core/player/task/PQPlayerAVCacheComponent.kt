/*
 * Runs an audio decode thread and a video decode thread for two clips, and collects their output
 * in the blocking queues taken from the shared FrameCache. The component registers itself as the
 * decoders' listener, so decoded packets arrive in onDecodeData and go into the matching queue.
 * The player side pulls them with getAPacket and getVPacket. The control methods send each call to
 * both threads, audio first, and mLock serializes them; the queue operations rely on the
 * BlockingQueue for thread safety.
 */
package com.cytelix.core.player.task

import android.media.AudioTrack
import com.cytelix.core.player.DecodeData
import com.cytelix.core.player.IDeocdeListener
import com.cytelix.core.player.IPlayerListener
import com.cytelix.core.player.MediaType
import com.cytelix.core.utils.ThreadUtils
import java.util.Queue
import java.util.concurrent.BlockingQueue

const val AUDIO_CACHE_MAX = 100
const val VIDEO_CACHE_MAX = 30
const val PLAYER_TAG = "PLAYER-->"
const val VIDEO_FPS = 30


class PQPlayerAVCacheComponent(
    var cache: FrameCache,
    var aClipItem: MediaClipItem,
    var vClipItem: MediaClipItem
) :
    IPlayerCacheComponent, IDeocdeListener {

    private val mLock = Any()
    private val mAudioDecodeThread: AudioDecodeThread = AudioDecodeThread(aClipItem)
    private val mVideoDecodeThread: VideoDecodeThread = VideoDecodeThread(vClipItem)

    private var mAudioCacheQueue: BlockingQueue<DecodeData>? = null
    private var mVideoCacheQueue: BlockingQueue<DecodeData>? = null

    private var mAudioPlayerPts: Long = 0  //音频当前播放pts
    private var mVideoPlayerPts: Long = 0  //视频当前播放pts

    /**
     * The queues must be assigned before the decoders can report data, otherwise onDecodeData
     * would find them null and drop packets.
     */
    init {
        mAudioCacheQueue = cache.aCacheQueue
        mVideoCacheQueue = cache.vCacheQueue
        mVideoDecodeThread.setDecodecCallback(this)
        mAudioDecodeThread.setDecodecCallback(this)
    }

    override fun start() = synchronized(mLock) {
        // The run block executes after start() returns, so each thread is started first and then
        // handed to ThreadUtils under its hashCode string.
        mAudioDecodeThread.start().run {
            ThreadUtils.addTask(mAudioDecodeThread.hashCode().toString(), mAudioDecodeThread)
        }
        mVideoDecodeThread.start().run {
            ThreadUtils.addTask(mVideoDecodeThread.hashCode().toString(), mVideoDecodeThread)
        }
    }

    override fun stop() = synchronized(mLock) {
        mAudioDecodeThread.stop()
        mVideoDecodeThread.stop()
    }

    override fun release() = synchronized(mLock) {
        mAudioDecodeThread.release()
        mVideoDecodeThread.release()
    }

    override fun pause() = synchronized(mLock) {
        mAudioDecodeThread.pause()
        mVideoDecodeThread.pause()
    }

    override fun cancel() {
    }

    override fun seekTo(timeMs: Long) = synchronized(mLock) {
        mAudioDecodeThread.seekTo(timeMs)
        mVideoDecodeThread.seekTo(timeMs)
    }

    override fun resume() = synchronized(mLock) {
        mAudioDecodeThread.resume()
        mVideoDecodeThread.resume()
    }

    override fun getAPacket(): DecodeData? {
        // take() blocks until the decoder has queued an audio packet. The packet's pts is stored
        // as the current audio position.
        return mAudioCacheQueue?.take()?.also {
            mAudioPlayerPts = it.pts
        }
    }

    override fun getVPacket(): DecodeData? {
        // Blocks in the same way for video and records the video position.
        return mVideoCacheQueue?.take()?.also {
            mVideoPlayerPts = it.pts
        }
    }

    /**
     * Drops buffered packets from both queues without touching the decoder threads.
     */
    override fun clearCache() {
        mAudioCacheQueue?.clear()
        mVideoCacheQueue?.clear()
    }

    override fun onDecodeStart(data: DecodeData) {

    }

    /**
     * Runs on the decoder threads. put waits for space if the queue has a capacity limit, which
     * holds a decoder back until the player consumes packets.
     */
    override fun onDecodeData(data: DecodeData) {
        when (data.mediaType) {
            MediaType.AUDIO -> mAudioCacheQueue?.put(data)
            // Packets of any other media type, such as CARD_POINT_VIDEO or AV, are discarded.
            MediaType.VIDEO -> mVideoCacheQueue?.put(data)
            else -> Unit

        }
    }

    override fun onDecodeRelease(type: MediaType) {

    }

    override fun onDecodeComplete(type: MediaType) {

    }

    override fun onDecodeError(type: MediaType, throwable: Throwable) {

    }
}
