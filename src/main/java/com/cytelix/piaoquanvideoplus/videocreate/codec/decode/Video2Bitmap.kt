/*
 * Pulls still frames at requested millisecond times out of a video by decoding without a surface
 * and turning each matching YUV image into a Bitmap. getFrameAtTime starts decoding at the first
 * time and queues the later ones. When onData finds a frame for the current target, it converts it
 * from I420 to NV21 to JPEG to Bitmap, hands it to the listener and calls stop. stop seeks to the
 * next queued time, or releases the decoder once the queue is empty. save is separate and grabs a
 * sync frame through MediaMetadataRetriever.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.decode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.media.MediaCodec
import android.media.MediaFormat
import com.cytelix.core.jni.YuvJni
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.BaseDecoder.DecodeListener
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.LinkedList

class Video2Bitmap : VideoDecoder("", null, null), DecodeListener {

    private  var TAG: String = javaClass.simpleName
    /**
     * This holds the pending target times in ms. Null means no extraction is running, so the next
     * getFrameAtTime starts one.
     */
    private var mLinkedLists: LinkedList<Long>? = null
    private lateinit var mListener: ((Long, Bitmap?) -> Unit)
    /**
     * This is the current target time in ms; onData multiplies it by 1000 to compare it with
     * presentation times in µs.
     */
    private var mPts: Long = 0


    override fun onSizeChange(
        cropped: Boolean,
        width: Float,
        height: Float,
        top: Float,
        left: Float,
        right: Float,
        bottom: Float
    ) {
        super<DecodeListener>.onSizeChange(cropped, width, height, top, left, right, bottom)
    }

    private fun i420ToNv21(
        source: Image?,
        cropWidth: Int,
        cropHeight: Int,
        complete: ((ba: ByteArray) -> Unit)?
    ) {
        // A null image or callback produces no call, so for that frame nothing is delivered and
        // stop is not reached.
        if (source != null && complete != null) {
            val ba = YuvJni.yuvI420ToNV21(source)
            complete(ba!!)
        }
    }

    override fun configCodec(codec: MediaCodec, format: MediaFormat): Boolean {
        codec.configure(format, null, null, 0)
        notifyDecode()
        return true
    }

    override fun startFix() {
        super<DecodeListener>.startFix()
    }

    fun getFrameAtTime(ms: Long, callback: ((pts: Long, bitmap: Bitmap?) -> Unit)) {
        // Each call replaces the listener, so every queued frame is reported to the most recent
        // callback.
        mListener = callback
        if (mLinkedLists == null) {
            mLinkedLists = LinkedList()
            setPlayListener(this)
            doStart(ms)
        } else {
            mLinkedLists?.add(ms)
        }
    }

    /**
     * Saves the frame at timeUs of the data source as a JPEG at path (inside dir), cropped to
     * rate = height / width around the centre. False when no frame can be had.
     */
    fun save(path: String, dir: String?, timeUs: Long, rate: Float): Boolean {
        val retriever = android.media.MediaMetadataRetriever()
        return try {
            dir?.let { java.io.File(it).mkdirs() }
            retriever.setDataSource(mFilePath)
            val frame = retriever.getFrameAtTime(timeUs, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: return false
            // This crops a centred band of height width × rate, capped at the frame height. A
            // 1920×1080 frame with rate 0.5 gives a height of 960 starting at row 60.
            val height = minOf(frame.height, (frame.width * rate).toInt()).coerceAtLeast(1)
            val cover = Bitmap.createBitmap(frame, 0, (frame.height - height) / 2, frame.width, height)
            // The try's value is the result of compress, so a failed encode also returns false.
            java.io.FileOutputStream(path).use { cover.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            LogUtils.e(TAG, "save $timeUs: $e")
            false
        } finally {
            retriever.release()
        }
    }

    private fun doStart(pts: Long) {
        mIsRunning = true
        mPts = pts
        // A time of 0 decodes from the start without a seek.
        if (pts > 0) {
            setCurrentTime(mPts)
        }
        ThreadUtils.runChildThread {
            run()
        }
    }

    override fun stop() {
        setRunStatus(true)
        // This runs after each delivered frame. An empty or null queue ends the extraction;
        // otherwise the next time is dequeued and sought, so decoding continues toward it.
        if (checkStop()) {
            release()
        } else {
            mPts = mLinkedLists!!.remove()
            if (mPts > 0) {
                setCurrentTime(mPts)
            }
            LogUtils.d(TAG, "转换开始 seek=$mPts")
        }
        setRunStatus(false)
    }


    private fun checkStop(): Boolean {
        return mLinkedLists != null && mLinkedLists!!.size == 0 || mLinkedLists == null
    }

    fun release() {
        super.stop()
        setPlayListener(null)
        // Clearing the queue lets a later getFrameAtTime start a fresh run.
        mLinkedLists = null
        LogUtils.d(TAG, "转换完成")
    }

    override fun onData(image: Image?, outputBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        super<DecodeListener>.onData(image, outputBuffer, bufferInfo)
        // The check accepts any frame whose pts is at most 1000 µs past the target, and skips
        // frames with pts 0. A target of 2000 ms gives 2,000,000 µs, so 2,000,500 µs passes and
        // 2,001,500 µs does not.
        if (mPts >= 0 && bufferInfo.presentationTimeUs > 0 && bufferInfo.presentationTimeUs - mPts * 1000 <= 1000) {
            LogUtils.d(
                TAG,
                "presentationTimeUs=" + bufferInfo.presentationTimeUs + " mPts=" + mPts * 1000
            )
            var width = getWidth()
            var height = getHeight()
            val result = kotlin.runCatching {
                // runCatching is inline, so this return leaves onData itself; a zero size delivers
                // nothing and does not call stop.
                if (width == 0 || height == 0) return
                i420ToNv21(image, width, height) {
                    //JPG压缩
                    val img = YuvImage(it, ImageFormat.NV21, width, height, null)

                    val baos = ByteArrayOutputStream()
                    img.compressToJpeg(Rect(0, 0, width, height), 100, baos)

                    val jdata = baos.toByteArray()
                    val bmp =
                        BitmapFactory.decodeByteArray(jdata, 0, jdata.size)
                    // The frame time is reported in ms, rounded down from µs.
                    mListener?.invoke((bufferInfo.presentationTimeUs / 1000), bmp)
                    //停止解码
                    stop()
                }
            }
            // Any conversion failure reports (0, null) and still advances the queue through stop.
            if (result.exceptionOrNull() != null) {
                mListener?.invoke(0, null)
                stop()
            }
        } else {
            LogUtils.d(TAG, "不需要当前视频源")
        }
    }

    override fun check(): Boolean {
        return true
    }

    override fun fixComplete(newPath: String) {

    }

    override fun onError(e: Exception) {

    }

    override fun onProgress(progress: Int, pts: Long) {

    }

    override fun onPrepared() {

    }

    override fun onSeekComplete() {

    }

    override fun onSeekStart() {

    }
}
