/*
 * Runs an audio decode thread and collects its decoded audio packets into a private unbounded
 * queue that the player drains. Control calls (start, stop, pause, resume, seek, release) are
 * forwarded to the decode thread one at a time under a shared lock. The thread reports back
 * through the listener methods, which queue audio packets and relay start, progress, completion
 * and error to the player callback. The consumer reads packets either blocking or polling, and
 * each read records the packet's pts.
 */
package com.cytelix.core.player.task

import android.media.AudioTrack

import com.cytelix.core.player.DecodeData
import com.cytelix.core.player.IDeocdeListener
import com.cytelix.core.player.IPlayerListener
import com.cytelix.core.player.MediaType
import com.cytelix.core.utils.ThreadUtils

import java.util.concurrent.LinkedBlockingQueue

class PQPlayerAudioCacheComponent(var cache: FrameCache, var aClipItem: MediaClipItem) : IPlayerCacheComponent, IDeocdeListener {


    private val mLock = Object()
    /**
     * Created here rather than taken from the FrameCache; with no capacity given, put effectively
     * never waits for space.
     */
    private var mAudioCacheQueue: LinkedBlockingQueue<DecodeData>? = LinkedBlockingQueue()
    /**
     * The pts of the last packet handed out by getAPacket or getPollAPacket.
     */
    private var mAudioPlayerPts: Long = 0;
    private val mAudioDecodeThread = AudioDecodeThread(aClipItem);

    private var mCallback: IPlayerListener? = null

    init {
        // Registered at construction, so the decode thread can report as soon as start() runs.
        mAudioDecodeThread.setDecodecCallback(this)
    }

    override fun start() {
        // Control calls share mLock so they never interleave; the queue accessors skip it because
        // the queue handles its own concurrency.
        synchronized(mLock) {
            mAudioDecodeThread.start()
            ThreadUtils.addTask(mAudioDecodeThread.hashCode().toString(), mAudioDecodeThread)
        }
    }

    override fun stop() {
        synchronized(mLock) {
            mAudioDecodeThread.stop()
        }
    }

    override fun release() {
        synchronized(mLock) {
            mAudioDecodeThread.release()
        }
    }

    override fun cancel() {

    }

    override fun pause() {
        synchronized(mLock) {
            mAudioDecodeThread.pause()
        }
    }

    override fun seekTo(ms: Long) {
        synchronized(mLock) {
            mAudioDecodeThread.seekTo(ms);
        }
    }

    override fun resume() {

        synchronized(mLock) {
            mAudioDecodeThread.resume()
        }

    }

    override fun getAPacket(): DecodeData? {
        // Blocks the caller until a packet arrives, so it returns null only if the queue reference
        // is null.
        return mAudioCacheQueue?.take()?.apply {
            mAudioPlayerPts = this.pts
        };
    }

    override fun getVPacket(): DecodeData? {
        return null
    }

    override fun getPollAPacket(): DecodeData? {
        // Returns null at once when the queue is empty, and leaves the recorded pts unchanged in
        // that case.
        return mAudioCacheQueue?.poll()?.apply {
            mAudioPlayerPts = this.pts
        }
    }

    override fun clearCache() {
        // Drops only the queued packets; the decode thread keeps running.
        mAudioCacheQueue?.clear()
    }

    override fun getPacketSize(): Int {
        return mAudioCacheQueue?.size ?: 0;
    }

    override fun getPCMPlayer(): AudioTrack? {
        return mAudioDecodeThread?.getAudioPlayer()
    }


    override fun onDecodeData(data: DecodeData) {

        // Only AUDIO packets are kept; every other type is dropped. Progress is reported at decode
        // time, before the packet is queued.
        when (data.mediaType) {
            MediaType.AUDIO -> {
                mCallback?.onPlayerProgress(data.pts)
                mAudioCacheQueue?.put(data)
            }
            else -> {

            }
        }
    }

    override fun onDecodeStart(data: DecodeData) {
        mCallback?.onPlayerStart(data)
    }

    override fun onDecodeRelease(type: MediaType) {


    }

    override fun onDecodeComplete(type: MediaType) {
        // No end marker is queued here, unlike the video component; the end is signalled only
        // through the callback.
        mCallback?.onPlayerCompleted()

    }

    override fun onDecodeError(type: MediaType, throwable: Throwable) {
        mCallback?.onPlayerError(throwable)
    }

    override fun setPlayerCallback(callback: IPlayerListener?) {
        super.setPlayerCallback(callback)
        // A private copy of the listener is kept because the decode events above read mCallback
        // directly.
        this.mCallback = callback;
    }
}
