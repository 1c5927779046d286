/*
 * Runs a MediaCodec decode loop for one media file, with subclasses supplying the extractor, codec
 * configuration and renderer. run() calls init() to check the file, build the extractor, read
 * parameters, set up the renderer and codec and seek to startTime. It then loops, pushing samples
 * into the codec and pulling decoded buffers, dropping frames before the seek or start target and
 * pacing the rest against wall-clock time through mStartTimeForSync. Control methods only set
 * fields and wake one of three monitors; the loop acts on them at its next pass, where a pending
 * replay makes seekAndPlay re-seek and recreate the codec. The loop stops at endTime or end of
 * stream, and finally stops the extractor and releases the codec.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.decode

import android.media.Image
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.common.refreshStartPlayTime
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.codec.extractor.IExtractor
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.startFixVideo
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

abstract class BaseDecoder(
    protected var mFilePath: String
) : IDecoder {
    private val TAG = BaseDecoder::class.java.simpleName

    /**
     * Monitor for waitDecode/notifyDecode; the loop parks on it in PAUSE or FINISH state, and
     * initCodec parks on it when configCodec returns false.
     */
    private val mLock = Object()
    /**
     * sleepRender waits on this monitor for frame pacing, so notifyAVSyncLock can cut a pending
     * frame delay short when a seek or range change arrives.
     */
    private val nAVSyncLock = Object()
    /**
     * The loop waits on this while mIsPause is set; setRunStatus(false) and stop() notify it.
     */
    private val mPauseLock = Object()
    private var mBufferInfo = MediaCodec.BufferInfo()
    /**
     * Starts as STOP; run() promotes it to START, seekAndPlay sets DECODING, and the first
     * rendered frame in START turns it into PAUSE.
     */
    private var mState = DecodeState.STOP
    /**
     * When false (see withoutSync), frames are released to the codec's output without sleepRender
     * or render being called.
     */
    private var mSyncRender = true
    protected var mIsRunning = true
    var curPts = 0L
    /**
     * Set once init() succeeds; isRunningEnd is set in run()'s finally, and together they drive
     * isCanReUse.
     */
    private var isRunningStart = false
    private var isRunningEnd = false
    /**
     * 解码的开始时间戳
     */
    private var mStartTime = System.currentTimeMillis()

    /**
     * Counts frames dropped while catching up to the seek target; reset by seekAndPlay and logged
     * after resetAndSeek.
     */
    private var moveFrameCount = 0

    /**
     * 音视频同步开始解码，需要在decode开始时赋值，在seek时重置
     */
    @Volatile
    private var mStartTimeForSync = -1L

    private var mExtractor: IExtractor? = null
    private var mCodec: MediaCodec? = null
    /**
     * Both arrays come from the codec's buffer getters; indexes returned by
     * dequeueInputBuffer/dequeueOutputBuffer index into them.
     */
    private var mInputBuffers: Array<ByteBuffer>? = null
    private var mOutputBuffers: Array<ByteBuffer>? = null
    private var mOutFormat: MediaFormat? = null
    private var mReadyForDecode = false
    /**
     * Once true, no more samples are pushed until seekAndPlay clears it.
     */
    private var mIsEOS = false

    /**
     * Set by the control methods; the loop calls seekAndPlay on its next pass, which clears it.
     * While set, sleepRender skips its wait.
     */
    private var replay = false

    /**
     * When true, seekAndPlay overwrites startTime with the position the extractor actually landed
     * on, so frames between that position and the requested time are not dropped.
     */
    private var isSyncSeekResultTime = false

    /**
     * When true, reaching the end calls onReplay instead of leaving the loop; the state is then
     * FINISH, so the loop parks in waitDecode until notified.
     */
    private var autoReplay = false

    /**
     * Duration in ms, taken from the format's KEY_DURATION in microseconds.
     */
    private var mDuration = 0L
    private var mStartPos = 0L

    /**
     * Play range in ms; endTime 0 means no end bound, and startTime is converted to microseconds
     * for every extractor seek.
     */
    private var startTime = 0L
    private var endTime = 0L


    /**
     * Target in ms set by setCurrentTime; mSeekMode is handed to the extractor's seekTo unchanged.
     */
    private var mSeekTime = 0L
    private var mSeekMode: Int = 0

    /**
     * False until the first non-dropped frame; resetAndSeek and setStartAndEndTime clear it so
     * onPrepared fires again.
     */
    @Volatile
    private var prepared = false
    /**
     * Defaults to the file duration in initParams when still 0.
     */
    private var mEndPos = 0L
    private var mIsPause = false
    /**
     * Filled only by startReadFrame.
     */
    private var mLinkedQueue = LinkedBlockingQueue<ByteBuffer>()
    protected var mVideoWidth = 0
    protected var mVideoHeight = 0
    var mDecodeListener: DecodeListener? = null
    var mDecodeExtraListener: DecodeExtraListener? = null
    /**
     * Set when setRunStatus(true) pauses; used on resume to shift the sync anchor.
     */
    private var mPausedStartTimeMills: Long = 0

    private var seekStartTime: Long = -1
    /**
     * Set by resetAndSeek; when positive, the time from that call to the next onPrepared is
     * logged.
     */
    private var resetAndSeekStartTime:Long = -1

    /**
     * Receives decode events from the loop; onSizeChange, startFix and onData have empty defaults,
     * so implementers may leave them out.
     */
    interface DecodeListener {
        fun onProgress(progress: Int, pts: Long)
        /**
         *seek任务开始
         */
        fun onSeekStart()
        /**
         *seek任务完成
         */
        fun onSeekComplete()
        /**
         *准备完成
         */
        fun onPrepared()

        fun onSizeChange(hasCrop:Boolean, width:Float, height:Float, left:Float, top:Float, right:Float, bottom:Float){

        }

        fun startFix(){}

        fun fixComplete(newPath:String)

        fun onError(e: Exception)

        /**
         * Called for every decoded video buffer before the drop or render decision, with the
         * codec's output Image (which may be null), the raw buffer and its BufferInfo.
         */
        fun onData(codec: Image?, byteBuffer : ByteBuffer, mBufferInfo: MediaCodec.BufferInfo){

        }
    }


    interface DecodeExtraListener {
        /**
         *播放完成后重新播放同一个数据
         */
        fun onReplay()
    }

    /**
     * Re-seeks, reads one sample into a fresh 10240-byte buffer and queues it; the queue has no
     * capacity bound, so put does not block on size.
     */
    @Throws(InterruptedException::class)
    fun startReadFrame() {
        seekAndPlay()
        val buffer = ByteBuffer.allocate(10240)
        mExtractor!!.readBuffer(buffer)
        mLinkedQueue.put(buffer)
    }

    override fun setDataSource(path: String) {
        this.mFilePath = path
    }

    /**
     * 对应java线程中的thread.run
     */
    override fun run() {
        // Only STOP is promoted, so a state set before run() starts is kept.
        if (mState == DecodeState.STOP) {
            mState = DecodeState.START
        }

        // A failed init returns before the try block, so neither doneDecode nor release runs and
        // isRunningStart stays false.
        if (!init()) {
            return
        }
        isRunningStart = true
        try {
            while (mIsRunning) {
                // Blocks until setRunStatus(false) or stop() notifies mPauseLock.
                if (mIsPause) {
                    synchronized(mPauseLock) {
                        mPauseLock.wait()
                    }
                }
                // Checked after the pause wait so that a stop() that woke the thread ends the
                // loop.
                if (!mIsRunning || mState == DecodeState.STOP) {
                    mIsRunning = false
                    break
                }

                // PAUSE and FINISH land here; after goOn or stop wakes the thread, seekAndPlay
                // re-seeks to mSeekTime or startTime and recreates the codec, so playback restarts
                // from that target rather than from the last frame.
                if (mState != DecodeState.START &&
                    mState != DecodeState.DECODING &&
                    mState != DecodeState.SEEKING
                ) {
                    Log.i(TAG, "进入等待：$mState")
                    waitDecode()
                    seekAndPlay()
                }

                if (replay) {
                    seekAndPlay()
                }
                if (!mIsEOS) {
                    mIsEOS = pushBufferToDecoder()
                }

                // Negative when no output is ready or a format or buffer change was handled.
                val index = pullBufferFromDecoder()
                if (index >= 0) {
                    val buffer = mOutputBuffers!![index]

                    if (isVideo()) {
                        mDecodeListener?.onData(mCodec?.getOutputImage(index),buffer,mBufferInfo)
                    }

                    // Frames before the target are dropped unrendered. Example: a seek to 3000 ms
                    // lands on a keyframe at 2000 ms, so frames from 2000 to 2999 ms are released
                    // with render false and counted, and the first shown frame is at or after 3000
                    // ms.
                    if (getCurTimeStamp() < if (mSeeking) mSeekTime else startTime) {
                        //如果当前处于seek状态，那么快速丢帧，不休眠
                        mCodec!!.releaseOutputBuffer(index, false)
                        moveFrameCount++
                        mStartTime = System.currentTimeMillis()
                    } else {
                        // The first frame at or after the target ends the seek.
                        mSeeking = false
                        if (mStartTimeForSync == -1L) { //seek后的首帧
                            // Anchors the clock so this frame counts as due right now.
                            mStartTimeForSync = System.currentTimeMillis() - getCurTimeStamp()
                            mDecodeListener?.onSeekComplete()
                        }
                        if (!prepared) {
                            prepared = true
                            mDecodeListener?.onPrepared()
                            if (resetAndSeekStartTime > 0){
                                Log.e(TAG,"-------resetAndSeek cost time = ${System.currentTimeMillis() - resetAndSeekStartTime} , moveFrameCount = $moveFrameCount")
                            }
                        }

                        // Only DECODING sleeps; in START the first frame is shown at once and the
                        // state then becomes PAUSE, leaving a single preview frame on screen.
                        if (mSyncRender && mState == DecodeState.DECODING)
                            sleepRender()
                        if (mSyncRender) render(mOutputBuffers!![index], mBufferInfo)
                        mCodec!!.releaseOutputBuffer(index, true)

                        if (mState == DecodeState.START){
                            mState = DecodeState.PAUSE
                        }
                    }

                    // The end bound is checked for dropped frames as well as rendered ones.
                    if (endTime > 0 && endTime <= getCurTimeStamp()) {
                        mState = DecodeState.FINISH
                        mSeeking = false
                        Log.i(TAG, "解码至指定位置结束$endTime")

                        if (autoReplay) {
                            mDecodeExtraListener?.onReplay()
                        } else {
                            break
                        }

                    } else if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        // Reached when the codec emits the end-of-stream buffer queued by
                        // pushBufferToDecoder.
                        Log.i(TAG, "解码结束")
                        mState = DecodeState.FINISH
                        mSeeking = false
                        if (autoReplay) {
                            mDecodeExtraListener?.onReplay()
                        } else {
                            break
                        }

                    }
                }
            }

        } catch (e: Exception) {
            // Any exception ends the loop and is reported through onError; finally then stops the
            // extractor, calls doneDecode and releases the codec, in that order.
            e.printStackTrace()
            mDecodeListener?.onError(e)
        }finally {
            isRunningEnd = true
            mExtractor?.stop()
            doneDecode()
            release()
        }

    }

    override fun getRotationAngle(): Int {
        return 0
    }

    /**
     * @return 解码文件的宽
     */
    override fun getWidth(): Int {
        // Reads the file's info on every call; a null width becomes "0", and Integer.valueOf
        // throws NumberFormatException on a non-numeric string.
        return Integer.valueOf(VideoUitls.getVideoInfo(mFilePath).videoWidth ?: "0")
    }

    /**
     * @return 解码文件的高
     */
    override fun getHeight(): Int {
        return Integer.valueOf(VideoUitls.getVideoInfo(mFilePath).videoHeight ?: "0")
    }

    /**
     * * 整个初始化操作全在线程中完成
     */
    private fun init(): Boolean {
        if (mFilePath.isEmpty() || !File(mFilePath).exists()) {
            Log.w(TAG, "文件路径为空")
            return false
        }
        if (!check()) return false
        try {
            mExtractor = initExtractor(mFilePath)
            if (mExtractor == null || mExtractor!!.getFormat() == null) {
                Log.w(TAG, "无法解析文件")
                return false
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return false
        }

        if (!initParams()) return false

        if (!initRender()) return false

        if (!initCodec()) return false

        // startTime is in ms and the extractor takes microseconds.
        val seekResult = mExtractor!!.seek(startTime*1000)
        Log.e(TAG,"seekResult = $seekResult")
        return true
    }


    /**
     * 初始化一些音视频参数
     */
    private fun initParams(): Boolean {
        try {
            // Example: 12,345,678 µs becomes 12345 ms. A missing key throws, which is reported
            // through onError.
            mDuration = mExtractor!!.getFormat()!!.getLong(MediaFormat.KEY_DURATION) / 1000

            if (mEndPos == 0L) mEndPos = mDuration
            initSpecParams(mExtractor!!.getFormat()!!)
        } catch (e: Exception) {
            mDecodeListener?.onError(e)
            return false
        }
        return true
    }

    private fun initCodec(): Boolean {
        try {
            val type = mExtractor!!.getFormat()!!.getString(MediaFormat.KEY_MIME)

            // initCodec also runs from every seekAndPlay, so any previous codec is released before
            // a new one is created.
            mCodec?.release()
            mCodec = MediaCodec.createDecoderByType(type)

            // A false result parks the thread on mLock until notifyDecode, and the codec is
            // started afterwards.
            if (!configCodec(mCodec!!, mExtractor!!.getFormat()!!)) {
                waitDecode()
            }
            mCodec!!.start()
            mInputBuffers = mCodec?.getInputBuffers()
            mOutputBuffers = mCodec?.getOutputBuffers()
        } catch (e: Exception) {
            LogUtils.d(TAG,"修复视频 ${e} ${mReInit}")

            if (mReInit > 0){
                mDecodeListener?.onError(e)
            }else{
                reInitCodec {
                    if (it.isNotEmpty() && File(it).exists()){
                        mFilePath = it
                        LogUtils.d(TAG,"修复视频 reInitCodec ${e} ${mReInit} ${it} ${mDecodeListener} ${toString()}")
                        mDecodeListener?.fixComplete(it)
                        mReInit++
                    }else{
                        mDecodeListener?.onError(e)
                    }
                }

            }

            return false
        }

        return true
    }



    private var mReInit = 0

    /**
     * Releases the codec, then rounds each dimension up to a multiple of 16: 1080 gives 1080 / 16
     * * 16 + 16 = 1088, while 720 stays 720. "clip.mp4" becomes "_fix_clip.mp4" and "clip.mov"
     * becomes "clip.mov_fix_.mp4". The callback gets the new path when startFixVideo returns 0,
     * otherwise ""; if the source file is missing, it is never called.
     */
    private fun reInitCodec(function:(filePath:String)->Unit){
        release()
        if (File(mFilePath).exists()){
            val info = VideoUitls.getVideoInfo(mFilePath)
            var videoWidth = info.videoWidth.toInt()
            if (videoWidth % 16 > 0){
                videoWidth = videoWidth / 16 * 16 +16
            }
            var videoHeight = info.videoHeight.toInt()
            if (videoHeight % 16 > 0){
                videoHeight = videoHeight / 16 * 16 +16
            }
            val fileName = if (File(mFilePath).name.endsWith(".mp4", true)){
                "_fix_"+File(mFilePath).name
            }else{
                File(mFilePath).name+"_fix_.mp4"
            }

            val newFile = FileUtils.getFixVideo() +"/"+fileName
            mDecodeListener?.startFix()
            if (startFixVideo(info, mFilePath, newFile, videoWidth ,videoHeight) == 0){
                function(newFile)
            }else{
                function("")
            }
        }
    }
    /**
     * Subclass hooks. init() calls check, initExtractor, initSpecParams, initRender and
     * configCodec in that order; render runs per shown frame, and doneDecode runs once in run()'s
     * finally.
     */
    abstract fun initExtractor(path: String): IExtractor?


    abstract fun initSpecParams(format: MediaFormat)

    abstract fun check(): Boolean

    abstract fun initRender(): Boolean

    abstract fun render(outputBuffers: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    abstract fun configCodec(codec: MediaCodec, format: MediaFormat): Boolean

    private fun isVideo(): Boolean {
        // True for MIME types such as "video/avc".
        return mExtractor!!.getFormat()!!.getString(MediaFormat.KEY_MIME).contains("video")
    }

    /**
     * 将ByteBuffer推送给解码器
     *
     * @return 是否解码完成
     */
    private fun pushBufferToDecoder(): Boolean {
        // Waits up to 1000 µs for a free input buffer; without one, nothing is pushed and false is
        // returned.
        val inputBufferIndex = mCodec!!.dequeueInputBuffer(1000)
        val isEndOfStream = false
        if (inputBufferIndex >= 0) {
            val inputBuffer = mInputBuffers!![inputBufferIndex]
            val sampleSize = mExtractor!!.readBuffer(inputBuffer)
            val pts = mExtractor!!.getCurrentTimestamp()
            // A negative size means no samples are left, so an empty buffer carrying the
            // end-of-stream flag is queued and true is returned.
            if (sampleSize < 0) {
                mCodec!!.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                return true
            } else {
                LogUtils.d(TAG,"pushBufferToDecoder="+"pts=$pts")
                var du = pts / 1000 -preV1Pts
                if(pts / 1000 > 1500){
                    curPts = (curPts + du / 3.2).toLong()
                } else{
                    curPts = (curPts + du / 0.5).toLong()
                }
                preV1Pts = pts / 1000

                // The extractor's timestamp is passed through in microseconds, and the output
                // BufferInfo carries it back for getCurTimeStamp.
                mCodec!!.queueInputBuffer(inputBufferIndex, 0, sampleSize, pts, 0)
            }
        }
        return isEndOfStream
    }

    /**
     * 从解码器拉取已经解码完成的ByteBuffer
     *
     * @return 解码完成的输出buffer索引，无可用时为-1
     */
    private fun pullBufferFromDecoder(): Int {
        // 查询是否解码完成一帧
        val index = mCodec!!.dequeueOutputBuffer(mBufferInfo, 1000)
        when (index) {
            // Stores the new format for outMediaFormat and checkVideo, lets the subclass react,
            // and returns -1.
            MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                mOutFormat = mCodec?.getOutputFormat()
                LogUtils.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED .. ${mOutFormat}")

                onOutputFormatChanged(mCodec,mOutFormat)
            }
            MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                LogUtils.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED .. ")
                // The cached array is replaced so that later indexes point at the codec's current
                // buffers.
                mOutputBuffers = mCodec!!.getOutputBuffers()
            }
            else -> {
                // INFO_TRY_AGAIN_LATER is returned here too; it is negative, so the loop treats it
                // as no output.
                return index
            }
        }
        return -1
    }

    /**
     * Previous sample timestamp in ms, used for the curPts step.
     */
    var preV1Pts = 0L
    /**
     * Returns the width and height to use for reading a decoded YUV 4:2:0 buffer of bufferSize
     * bytes (w × h × 3 / 2). Example: a 1920×1080 output with a 3133440-byte buffer and no stride
     * or slice keys: at 16 alignment, stride 1920 × slice 1088 × 3/2 matches, 1920 × 1080 × 3/2 =
     * 3110400 does not, so {1920, 1088} is returned.
     */
    fun checkVideo(bufferSize: Int, byteBuffer: ByteBuffer): IntArray {
        when (this) {
            is VideoDecoder -> {
                val outputFormat = mCodec?.getOutputFormat()
                var videoWidth: Int? = outputFormat?.getInteger("width")
                LogUtils.d("check-video", "原始 width:$videoWidth ")
                outputFormat!!
                if (outputFormat.containsKey("crop-left") && outputFormat.containsKey("crop-right")) {
                    // Crop bounds are inclusive: crop-left 0 and crop-right 1919 give 1920.
                    videoWidth = outputFormat.getInteger("crop-right") + 1 - outputFormat.getInteger("crop-left")
                }
                var videoHeight = outputFormat.getInteger("height")
                LogUtils.d("check-video", "原始 height:$videoHeight ")
                if (outputFormat.containsKey("crop-top") && outputFormat.containsKey("crop-bottom")) {
                    videoHeight = outputFormat.getInteger("crop-bottom") + 1 - outputFormat.getInteger("crop-top")
                }
                var strideWidth = kotlin.runCatching { outputFormat.getInteger("stride") }.getOrDefault(0)
                var sliceHeight = kotlin.runCatching { outputFormat.getInteger("slice-height") }.getOrDefault(0)
                var alignWidth = videoWidth!!
                var alignHeight = videoHeight
                if (sliceHeight == 0) {
                    // 按16到128的对齐方式试算，找到与buffer大小相符的宽高
                    if (strideWidth == 0) {
                        // Tries width alignments 16, 32, 64 and 128, each with height alignments
                        // no larger than itself, and stops at the first that explains the buffer
                        // size.
                        outer@ for (i in 0..3) {
                            val widthAlign = 16 shl i
                            for (j in 0..i) {
                                val heightAlign = 16 shl j
                                strideWidth = ((alignWidth - 1) / widthAlign + 1) * widthAlign
                                sliceHeight = ((videoHeight - 1) / heightAlign + 1) * heightAlign
                                if (strideWidth * sliceHeight * 3 / 2 == bufferSize) {
                                    break@outer
                                }
                            }
                        }
                    } else {
                        for (i in 0..3) {
                            val heightAlign = 16 shl i
                            sliceHeight = ((videoHeight - 1) / heightAlign + 1) * heightAlign
                            if (strideWidth * sliceHeight * 3 / 2 == bufferSize) {
                                break
                            }
                        }
                    }

                    // With no match, the visible size is used as stride and slice.
                    if (strideWidth * sliceHeight * 3 / 2 != bufferSize) {
                        strideWidth = alignWidth
                        sliceHeight = videoHeight
                    }
                }
                // The visible size is kept only when it alone accounts for the buffer size.
                if (alignWidth * alignHeight * 3 / 2 != bufferSize) {
                    alignHeight = sliceHeight
                    alignWidth = strideWidth
                }
                LogUtils.d("check-video", "width:$mVideoWidth videoHeight:$mVideoHeight 字节对齐 alignWidth:$alignWidth 字节对齐 alignHeight:$alignHeight")
                return intArrayOf(alignWidth, alignHeight)
            }
        }
        // Decoders other than VideoDecoder get {0, 0}.
        return intArrayOf(0, 0)
    }

    /**
     * @param src 原始数据
     * @param offset 偏移量
     * @param inWidth 原宽
     * @param inHeight 原高
     * @param dest 目标
     * @param outWidth 目标宽
     * @param outHeight 目标高
     */
    private fun yuvCopy(
        src: ByteArray, offset: Int, inWidth: Int, inHeight: Int,
        dest: ByteArray, outWidth: Int, outHeight: Int
    ) {
        (0 until inHeight).forEach {
            if (it < outHeight) {
                System.arraycopy(src, offset + it * inWidth, dest, it * outWidth, outWidth)
            }
        }
    }

    /**
     * 通过获取的帧时间戳进行休眠渲染
     */
    private fun sleepRender() {

        // Works out how early the frame is. Example: anchor 8000, now 10010 and pts 2040 give
        // elapsed 2010 and a 30 ms wait. Progress is pts × 100 / duration, so 2040 of 12345 ms is
        // 16.
        val sysTime = System.currentTimeMillis() - mStartTimeForSync
        val curPts = getCurTimeStamp()

        val nAVSyncTime = curPts - sysTime
        val progress = getCurTimeStamp() * 100 /getDuration()

        isVideo()
        if (!mSeeking) mDecodeListener?.onProgress(progress.toInt(), curPts)

        isVideo()
        // A timed wait on the monitor instead of a sleep, so notifyAVSyncLock can end it early.
        if (nAVSyncTime > 0 && !replay){
            synchronized(nAVSyncLock) {
                try {
                    nAVSyncLock.wait(nAVSyncTime)
                } catch (e: Exception) {
                    Log.e(TAG,"sleep time = ${e.message})")
                    Log.e(TAG, "nAVSyncLock $e")
                }
            }

        }

    }

    private fun notifyAVSyncLock() {
        Log.e(TAG,"sleep time notifyAVSyncLock , mStartTimeForSync = $mStartTimeForSync")

        synchronized(nAVSyncLock) {
            // notify wakes a single waiter on this monitor, and only sleepRender waits on it.
            nAVSyncLock.notify()

            Log.e(TAG,"sleep time notify success")

        }
    }

    /**
     * The last format seen on INFO_OUTPUT_FORMAT_CHANGED; null before the first one.
     */
    val outMediaFormat: MediaFormat?
        get() = mOutFormat

    /**
     * The extractor returns the landed position in µs. With isSyncSeekResultTime, a seek to 3000
     * ms landing at 2000000 µs sets startTime to 2000, so nothing is dropped.
     */
    private fun seekAndPlay() {
        var seekResult :Long = 0
        if (mSeeking) {
            //指定了具体的seek时间
            seekResult = mExtractor!!.seekTo(mSeekTime*1000, mSeekMode)
        } else {
            seekResult = mExtractor!!.seekTo(startTime*1000, mSeekMode)
        }
        seekStartTime = System.currentTimeMillis()

        val targetStartTime = if (mSeeking) mSeekTime else startTime
        if (isSyncSeekResultTime) {
            startTime = seekResult / 1000
            Log.e(TAG,"seekResult = ${seekResult/1000} , targetStartTime = $targetStartTime , deltaTime = ${targetStartTime - startTime} , realStartTime = $startTime")

        } else {
            Log.e(TAG,"seekResult = ${seekResult/1000} , targetStartTime = $targetStartTime , deltaTime = ${targetStartTime - seekResult/1000}")
        }

        // The codec is recreated rather than flushed, then the anchor is cleared so the next shown
        // frame re-anchors, and a fresh BufferInfo makes getCurTimeStamp read 0 until new output
        // arrives.
        initCodec()

        //初始化解码器数据
        mStartTimeForSync = -1
        mState = DecodeState.DECODING
        mBufferInfo = MediaCodec.BufferInfo()
        replay = false

        mIsEOS = false
        mStartTime = System.currentTimeMillis()
        mDecodeListener?.onSeekStart()
        moveFrameCount = 0
        Log.e(TAG,"sleep time , seek and replay , mStartTimeForSync =$mStartTimeForSync ")

    }

    /**
     * Sets STOP and stops and releases the codec; exceptions are swallowed, so a call on an
     * already released codec does not propagate.
     */
    private fun release() {
        try {
            Log.i(TAG,"解码停止，释放解码器 ${toString()} , isVideoDecode = ${isVideo()}")
            mState = DecodeState.STOP
            mIsEOS = false

            mCodec?.stop()
            mCodec?.release()
        } catch (e: Exception) {
        }

    }


    /**
     * Returns on notifyDecode; an interruption is printed and the method returns as if woken.
     */
    private fun waitDecode() {
        try {
            synchronized(mLock) {
                (mLock as Object).wait()
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    protected fun notifyDecode() {
        synchronized(mLock) {
            (mLock as Object).notifyAll()
        }
    }


    /**
     * 暂停
     */
    override fun pause() {
        // Only the state changes; the loop parks in waitDecode at its next pass.
        mState = DecodeState.PAUSE
    }

    /**
     * 继续
     */
    override fun goOn() {
        // After waking, the loop runs seekAndPlay, so decoding restarts from the current target.
        mState = DecodeState.DECODING
        notifyDecode()
    }

    /**
     * 停止
     */
    override fun stop() {
        // Wakes both the pause wait and the decode wait so the loop can see mIsRunning is false.
        mState = DecodeState.STOP
        mIsRunning = false
        synchronized(mPauseLock) {
            mPauseLock.notifyAll()
        }
        notifyDecode()
    }

    override fun isDecoding(): Boolean {
        return mState == DecodeState.DECODING
    }

    override fun isSeeking(): Boolean {
        return mState == DecodeState.SEEKING
    }

    override fun isStop(): Boolean {
        return mState == DecodeState.STOP
    }



    override fun withoutSync(): IDecoder {
        // Returns this so the call can be chained.
        mSyncRender = false
        return this
    }

    override fun seekAndPlay(pos: Long):Long{

        return 0
    }

    override fun seekTo(pos: Long):Long{

        return 0
    }

    /**
     * True from setCurrentTime until the first frame at or after mSeekTime; while set, mSeekTime
     * replaces startTime as the target and onProgress is suppressed.
     */
    private var mSeeking: Boolean = false

    /**
     * 注意: seek 在调用了 stop() 之后便无效了
     */
    fun setStartTime(startPos: Long, seekMode: Int = 0, isSyncSeekResultTime:Boolean = false) {
        // Only records the request; the loop re-seeks at its next pass because replay is set, and
        // notifyAVSyncLock ends any frame wait in progress.
        mSeekMode = seekMode
        this.isSyncSeekResultTime = isSyncSeekResultTime
        resetPlayRangeTime()
        notifyAVSyncLock()
        replay = true
        this.startTime = startPos
    }

    fun setStartAndEndTime(startPos: Long, endPos: Long) {
        // Also clears any pause and resets prepared, so onPrepared fires again once the new range
        // starts.
        this.startTime = startPos
        this.endTime = endPos
        prepared = false
        mSeeking = false
        refreshStartPlayTime()

        setRunStatus(false)
        replay = true
        notifyAVSyncLock()
    }

    /**
     * Empty by default; called from setStartTime, setEndTime and resetAndSeek.
     */
    open fun resetPlayRangeTime() {

    }

    fun setEndTime(endPos: Long) {
        // Setting replay makes the loop re-seek to the current target before the new end bound is
        // checked.
        resetPlayRangeTime()
        replay = true
        this.endTime = endPos
        notifyAVSyncLock()
    }

    fun setPlayListener(listener: DecodeListener?) {
        this.mDecodeListener = listener
    }

    fun setAutoReplay(autoReplay: Boolean) {
        this.autoReplay = autoReplay
    }


    /**
     * 注意：如果指定了时间范围，那么播放具体时间播放也是时间范围（startTime，endTIme）
     */
    fun setCurrentTime(ts: Long) {
        // The time is in ms; frames before it are dropped, then mSeeking is cleared.
        mSeekTime = ts
        mSeeking = true
        replay = true
        notifyAVSyncLock()
    }

    /**
     * Empty by default; runs on the decode thread each time the codec reports a new output format.
     */
    open fun onOutputFormatChanged(mCodec: MediaCodec?,mOutFormat: MediaFormat?) {

    }


    /**
     *状态
     */
    open fun setRunStatus(limit: Boolean) {
        // true records when the pause began. false wakes the pause wait and shifts the sync anchor
        // by the pause length: paused at 10000 and resumed at 15000, an anchor of 8000 becomes
        // 13000, so later frames are not rushed.
        mIsPause = limit
        if (!limit) {
            synchronized(mPauseLock) {
                (mPauseLock as Object).notifyAll()
                val pauseInterval = System.currentTimeMillis() - mPausedStartTimeMills
                if (mStartTimeForSync != -1L) {
                    mStartTimeForSync += pauseInterval
                }
            }
        } else {
            mPausedStartTimeMills = System.currentTimeMillis()
        }

    }

    fun isPrepared(): Boolean {
        return prepared
    }

    /**
     * Unlike setStartAndEndTime it keeps endTime, takes a seek mode, and by default snaps
     * startTime to the position the extractor lands on.
     */
    fun resetAndSeek(startTime:Long, seekMode: Int, isSyncSeekResultTime:Boolean = true) {
        resetAndSeekStartTime = System.currentTimeMillis()
        this.prepared = false
        this.mSeeking = false
        this.startTime = startTime
        this.mSeekMode =seekMode
        this.isSyncSeekResultTime = isSyncSeekResultTime
        this.replay = true
        setRunStatus(false)
        notifyAVSyncLock()
        resetPlayRangeTime()
    }

    /**
     * True only between a successful init() and the end of the loop.
     */
    fun isCanReUse() = isRunningStart && !isRunningEnd

    /**
     * Called once from run()'s finally, after the extractor stops and before the codec is
     * released.
     */
    abstract fun doneDecode()

    override fun getTrack(): Int {
        return 0
    }

    override fun getDuration(): Long {
        return mDuration
    }

    override fun getCurTimeStamp(): Long {
        // Microseconds from the last dequeued BufferInfo, returned in ms.
        return mBufferInfo.presentationTimeUs / 1000
    }

    override fun getMediaFormat(): MediaFormat? {
        // This is the extractor's input format, not the codec's output format (see
        // outMediaFormat).
        return mExtractor?.getFormat()
    }

    override fun getFilePath(): String {
        return mFilePath
    }
}
