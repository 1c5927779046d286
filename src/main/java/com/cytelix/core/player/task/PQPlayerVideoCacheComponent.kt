/*
 * Runs a video decode thread and stores its decoded frames in the video queue owned by the
 * supplied FrameCache, where a renderer takes them out. Nothing is wired up until start(). start()
 * first points the queue at the cache, then registers for decode events and starts the thread, so
 * before start the readers return null or 0. When decoding completes, a VIDEO_END_PACKET marker is
 * appended after the last frame so a reader draining the queue can see the end. release() stops
 * events from reaching this component and unregisters the thread's task.
 */
package com.cytelix.core.player.task

import android.media.AudioTrack
import android.util.Log

import com.cytelix.core.player.DecodeData
import com.cytelix.core.player.IDeocdeListener
import com.cytelix.core.player.IPlayerListener
import com.cytelix.core.player.MediaType
import com.cytelix.core.utils.ThreadUtils

import java.util.Queue
import java.util.concurrent.BlockingQueue

class PQPlayerVideoCacheComponent(var cache: FrameCache, var vClipItem: MediaClipItem) : IPlayerCacheComponent, IDeocdeListener {


    private val mLock = Object()
    /**
     * Stays null until start() calls init(). The queue belongs to the FrameCache, so other holders
     * of the cache see the same frames.
     */
    private var mVideoCacheQueue: BlockingQueue<DecodeData>? = null
    private var mVideoPlayerPts: Long = 0;
    /**
     * The DecodeData from the decode-start event, returned by getVideoInfo.
     */
    private var data: DecodeData? = null
    private val mVideoDecodeThread = VideoDecodeThread(vClipItem);
    private val mCacheLock = Object()
    private var mCallback: IPlayerListener? = null


    /**
     * The queue is wired before the callback is set and the thread started, so no early frame hits
     * a null queue and gets silently dropped by the safe call.
     */
    private fun init() {

        mVideoCacheQueue = cache.vCacheQueue
        mVideoDecodeThread.setDecodecCallback(this)
        mVideoDecodeThread.start()
    }


    override fun start() {
        init()

        ThreadUtils.addTask(mVideoDecodeThread.hashCode().toString(), mVideoDecodeThread)
    }

    override fun stop() {
        mVideoDecodeThread.stop()
    }

    override fun release() {
        mVideoDecodeThread.release()
        // The callback is detached after release, so later decode events no longer reach this
        // component or its listener.
        mVideoDecodeThread.setDecodecCallback(null)
        ThreadUtils.removeTask(mVideoDecodeThread.hashCode().toString(), mVideoDecodeThread)
    }

    override fun pause() {
        mVideoDecodeThread.pause()
    }

    override fun seekTo(ms: Long) {
        mVideoDecodeThread.seekTo(ms)
    }

    override fun resume() {
        mVideoDecodeThread.resume()
    }

    override fun getAPacket(): DecodeData? {
        return null;
    }

    override fun getVPacket(): DecodeData? {

        // Blocks until a frame or the end marker is available, and returns null immediately if
        // start() has not yet set the queue.
        return mVideoCacheQueue?.take()?.apply {
            mVideoPlayerPts = this.pts
        };


    }

    override fun getCacheQueue(): Queue<DecodeData>? {
        return mVideoCacheQueue
    }

    override fun getPollVPacket(): DecodeData? {

        Log.d("PLAYER-->", "onDecodeData PQPlayerVideoCacheComponent= in getPollVPacket=${mVideoPlayerPts} ${mVideoCacheQueue?.size}")

        // getPacketSize() reports 0 for both an empty queue and a null queue, so either case
        // returns null before polling.
        if (getPacketSize() <= 0) {
            return null
        }
        return mVideoCacheQueue?.poll()?.apply {
            mVideoPlayerPts = this.pts
        }.apply {
            Log.d("PLAYER-->", "onDecodeData PQPlayerVideoCacheComponent= out getPollVPacket=${mVideoPlayerPts} ${this?.mediaType}")
        }

    }

    override fun getPacketSize(): Int {
        return mVideoCacheQueue?.size ?: 0
    }

    /**
     * Returns the FrameCache itself, not a count.
     */
    override fun getCacheSize(): FrameCache {
        return cache
    }

    override fun onDecodeData(data: DecodeData) {
        when (data.mediaType) {
            MediaType.VIDEO -> {
                mCallback?.onPlayerProgress(data.pts)
                // BlockingQueue.put waits while the shared queue is full, if it is bounded, which
                // holds up the decoding caller until the renderer takes frames.
                mVideoCacheQueue?.put(data)

            }

            // The end marker is queued without a progress report, so a reader knows from the media
            // type that no further frames follow.
            MediaType.VIDEO_END_PACKET -> {
                mVideoCacheQueue?.put(data)
                Log.d("解码状态", "------>put VIDEO_END_PACKET");
            }

            else -> {

            }

        }
    }

    override fun onDecodeStart(data: DecodeData) {
        this.data = data
        mCallback?.onPlayerStart(data)
    }

    override fun getVideoInfo(): DecodeData? {
        return data
    }

    override fun onDecodeRelease(type: MediaType) {
        mCallback?.onPlayerRelease()
    }

    override fun onDecodeComplete(type: MediaType) {
        // Going through onDecodeData places the marker, with null payload and zero fields, behind
        // every frame already queued, and queues it before listeners hear of completion.
        onDecodeData(DecodeData(MediaType.VIDEO_END_PACKET, null, 0, 0, 0, 0, 0, 0, 0, 0L));
        mCallback?.onPlayerCompleted()
    }

    override fun onDecodeError(type: MediaType, throwable: Throwable) {
        mCallback?.onPlayerError(throwable)
    }

    override fun setPlayerCallback(callback: IPlayerListener?) {
        super.setPlayerCallback(callback)
        this.mCallback = callback;
    }

    override fun getDecodeStatus(): Int {
        // Reads the decode thread's status field directly, with no locking.
        return mVideoDecodeThread.mDecodeStatus;
    }

    override fun cancel() {

    }

    override fun clearCache() {
        mVideoCacheQueue?.clear()
    }

}
