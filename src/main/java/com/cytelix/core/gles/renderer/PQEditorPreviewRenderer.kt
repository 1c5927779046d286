/*
 * Draws onto a GLSurfaceView either decoded YUV video frames taken from a bounded blocking queue
 * or a still image file, depending on the current draw type. Decoder threads push frames with
 * putVideoFrame, which blocks when the queue is full. Each onDrawFrame polls at most one frame,
 * reports it through the render callback, and draws it with YUVFilter, optionally chaining the
 * result through the following filters. Filters are rebuilt in onSurfaceCreated and sized in
 * onSurfaceChanged, so both GL callbacks must run before drawing works.
 */
package com.cytelix.core.gles.renderer

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Log
import com.cytelix.core.gles.drawer.ImageDrawerProvider
import com.cytelix.core.gles.filter.IFilter
import com.cytelix.core.gles.filter.ScreenFilter
import com.cytelix.core.gles.filter.YUVFilter
import com.cytelix.core.player.DecodeData
import com.cytelix.core.player.ImageData
import com.cytelix.core.player.MediaType
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Print
import java.util.concurrent.LinkedBlockingQueue
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class PQEditorPreviewRenderer(context: Context) : GLSurfaceView.Renderer {
    private val TAG = javaClass.simpleName
    var context: Context
    private var DEBUG = false

    //视频数据
    private var mVideoRendererQueue : LinkedBlockingQueue<DecodeData> ? = LinkedBlockingQueue<DecodeData>(400)
    private var mImageData: ImageData? = null

    //过滤器
    private val mFilters: MutableList<IFilter> = ArrayList()

    //surface尺寸
    private var mSurfaceWidth = -1
    private var mSurfaceHeight = -1

    /**
     * Volatile so a type set from another thread is seen by the GL thread on its next draw.
     */
    @Volatile
    private var mDrawType = MediaType.VIDEO
    /**
     * Time of the last poll, used only to measure the gap between video frames for the debug stall
     * log.
     */
    private var mLastTime: Long = 0

    //当前绘制的过滤器
    private var mDrawFilterIndex = 0

    //Image
    var mImageDrawerProvider: ImageDrawerProvider? = null

    //绘制时间
    private var drawFrameTime: Long = 0
    /**
     * Receives pts, media type (VIDEO when the frame has none) and fps for each polled frame,
     * before the frame is drawn.
     */
    private var renderCallback: ((Long, MediaType, Int) -> Unit)? = null

    init {
        this.context = context
    }

    //替换或重建帧队列时使用的锁
    private val mFrameDrawLock = Any()
    
    /**
     * glClear runs with whatever clear color was already set; the color set after it applies from
     * the next clear on.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        LogUtils.e(TAG, "GL生命周期 onSurfaceCreated")
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glClearColor(0f, 0f, 0f, 0f)

        initFilter()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        LogUtils.e(TAG, "GL生命周期 onSurfaceChanged")
        Log.d(
            TAG, "--------onSurfaceChanged--------------"
                    + "width=" + width + "," + "height=" + "$" + height
        )
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        // Rounds each side down to a multiple of 16 and adds 32. For example, height 1080 gives
        // 1072 + 32 = 1104. With the y origin at -16, the viewport spans rows -16 to 1088 of a
        // 1080-row surface.
        val reSizeHeight = height / 16 * 16 + 32
        val reSizeWidth = width / 16 * 16 + 32
        LogUtils.d("YUVFilter", "adjustPlayerSize= reSizeHeight=" + reSizeHeight + " ")
        GLES20.glViewport(0, -16, reSizeWidth, reSizeHeight)

        // Alpha blending lets translucent filter output composite over the cleared background.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        mSurfaceWidth = width
        mSurfaceHeight = height
        // Filters get the real surface size, not the enlarged viewport size.
        onFilterReady(width, height)
    }

    fun getDrawFrameTime(): Long {
        return drawFrameTime
    }

    fun setDrawFrameTime(time: Long) {
        drawFrameTime = time
    }

    override fun onDrawFrame(gl: GL10?) {
        LogUtils.e(TAG, "GL生命周期 onDrawFrame")
        if (DEBUG) Log.d(TAG, "--------onDrawFrame--------------" + " " + (System.currentTimeMillis() - drawFrameTime))
        // This clear uses the color left from the previous frame (transparent after
        // onSurfaceChanged). Each later clear uses opaque black.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glClearColor(0f, 0f, 0f, 1f)

        onFilterDraw()
        // Stamped after each draw, so the debug log above shows the interval since the previous
        // frame finished.
        drawFrameTime = System.currentTimeMillis()
    }

    /**
     * Overrides the size passed to image drawers, until the next onSurfaceChanged writes it again.
     */
    fun setSurfaceSize(width: Int, height: Int) {
        mSurfaceWidth = width
        mSurfaceHeight = height
    }

    //初始化过滤器
    private fun initFilter() {
        // Releases filters from any earlier surface before rebuilding. List order is chain order,
        // with YUVFilter at index 0 and ScreenFilter after it.
        if (!mFilters.isEmpty()) {
            for (filter in mFilters) {
                filter.release()
            }
        }
        mFilters.clear()
        mFilters.add(YUVFilter(context))
        mFilters.add(ScreenFilter(context))
    }

    //将surface尺寸通知给各过滤器
    private fun onFilterReady(width: Int, height: Int) {
        if (mFilters.size > 0) {
            for (filter in mFilters) {
                filter.onReady(width, height)
            }
        }
    }

    fun setDrawType(drawType: MediaType) {
        mDrawType = drawType
    }

    val cacheSize: Int
        get() = mVideoRendererQueue?.size ?: 0

    private fun onFilterDraw() {
        when (mDrawType) {
            MediaType.VIDEO -> {
                // A gap over 70 ms since the previous poll is logged as a stall, but only in debug
                // mode.
                val cost: Long = System.currentTimeMillis() - mLastTime
                if (cost > 70 && DEBUG) {
                    LogUtils.e(
                        TAG, "getVideoFrame==卡顿------------------------------------c=$cost cacheSize=" + mVideoRendererQueue!!.size
                    )
                }
                if (DEBUG) {
                    LogUtils.e(
                        TAG, "mVideoCackeKey getVideoFrame==" + mVideoRendererQueue?.size + " -------------- cost time=" + cost + " " + Thread
                            .currentThread().name
                    )
                }
                // poll does not wait, so an empty queue leaves the frame as onDrawFrame cleared
                // it.
                val buf = mVideoRendererQueue?.poll()
                mLastTime = System.currentTimeMillis()
                if (buf != null) {
                    val bytes = buf.buf
                    // A null or one-byte payload is consumed and logged, but gets neither a
                    // callback nor a draw.
                    if (bytes == null || bytes.size == 1) {
                        Log.e(TAG, "mYUVDataListener=buf" + buf.buf)
                        return
                    }
                    if (renderCallback != null) {
                        renderCallback!!(buf.pts, buf.mediaType?:MediaType.VIDEO, buf.fps)
                    }
                } else {
                    return
                }
                // Frames with non-positive width or height are still consumed and reported, but
                // not drawn.
                if (mFilters.size > 0 && buf.width > 0 && buf.height > 0 && buf.buf != null) {
                    try {
                        val filter = mFilters[mDrawFilterIndex]
                        if (filter is YUVFilter && buf.buf != null) {
                            // openFbo is reset before drawing and read afterwards. Only a draw
                            // that sets it sends the texture through the rest of the chain;
                            // otherwise YUVFilter's output is final.
                            filter.openFbo = false
                            //yuv数据绘制单独处理
                            val fboTextureId: Int = filter.onDrawFrame(buf.width, buf.height, buf.buf ?: throw NullPointerException())
                            if (filter.openFbo) {
                                onDrawFrameFilter(fboTextureId)
                            }
                        }
                    } catch (t: Throwable) {
                        Log.e(TAG, t.toString())
                    }
                }
            }
            // Each IMAGE draw rereads the file bounds and builds a new provider, releasing the
            // previous one.
            MediaType.IMAGE -> {
                val imageData = mImageData
                // Without image data or a non-blank path, nothing is drawn beyond the clear.
                if (imageData == null || imageData.path.isNullOrBlank()) {
                    return
                }

                //创建 drawer
                val imageDrawerProvider = genImageDrawer(
                    mSurfaceWidth,
                    mSurfaceHeight,
                    imageData.width,
                    imageData.height,
                    imageData.path?:""
                )
                // The extra drawer, if any, is drawn first and the main drawer on top of it.
                imageDrawerProvider.getExtDrawer()?.draw()
                imageDrawerProvider.getDrawer().draw()
            }
            else -> {}
        }
    }

    private fun genImageDrawer(
        surfaceWidth: Int,
        surfaceHight: Int,
        oldImageWidth: Int?,//如果为null则，宽高会被取原始图片的宽高
        oldImageHeight: Int?,
        path: String,
    ): ImageDrawerProvider {
        val options = BitmapFactory.Options()
        // Reads only the image dimensions without decoding pixels. If the file cannot be decoded,
        // outWidth and outHeight are -1.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val imageWidth = options.outWidth
        val imageHeight = options.outHeight

        if (DEBUG)
            Log.d(
                TAG, "DrawImageInfo surfaceWidth=" + surfaceWidth +
                        " surfaceHight=" + surfaceHight +
                        " oldImageWidth=" + oldImageWidth +
                        " oldImageHeight=" + oldImageHeight +
                        "  imageWidth=" + imageWidth +
                        " imageHeight=" + imageHeight +
                        " "
            )

        val imageDrawerProvider = ImageDrawerProvider(
            surfaceWidth,
            surfaceHight,
            oldImageWidth ?: imageWidth,
            oldImageHeight ?: imageHeight,
            path,
            true,
            1
        )

        // The new provider is built before the old one is released, so exactly one stays held
        // afterwards.
        mImageDrawerProvider?.release()
        mImageDrawerProvider = imageDrawerProvider
        return imageDrawerProvider
    }

    //递归执行
    private fun onDrawFrameFilter(fboTextureId: Int): Int {
        // With two filters, the call at index 0 moves to 1 and draws ScreenFilter. The recursive
        // call then sees 1 >= 1, resets the index to 0 for the next frame and returns that
        // texture. The caller ignores the returned id.
        if (mDrawFilterIndex >= mFilters.size - 1) {
            mDrawFilterIndex = 0
            return fboTextureId
        }
        val next = mDrawFilterIndex + 1
        val filter = mFilters[next]
        mDrawFilterIndex = next
        val fboId = filter.onDrawFrame(fboTextureId)
        return onDrawFrameFilter(fboId)
    }

    //销毁资源
    fun releaseBitmapData() {
        if (mImageDrawerProvider!=null) {
            mImageDrawerProvider?.release()
            mImageDrawerProvider = null
        }
    }

    fun releaseYUVData() {
        Log.d(
            TAG, "清理缓存 mVideoCacheQueue clear---------------------------------------" +
                    ">" + mVideoRendererQueue?.size
        )
        // Drops every pending frame, which also frees space for producers blocked in
        // putVideoFrame.
        mVideoRendererQueue?.clear()
    }

    //销毁
    fun onSurfaceDestory() {
        // Releases the filters but keeps them in the list; initFilter releases and replaces them
        // on the next onSurfaceCreated.
        for (filter in mFilters) {
            filter?.release()
        }
        mImageDrawerProvider?.release()
        mImageDrawerProvider = null
        mVideoRendererQueue?.clear()
    }

    /**
     * Read on the next IMAGE draw; the image is redrawn from this data on every frame.
     */
    fun setImageData(imageData: ImageData) {
        mImageData = imageData
    }

    //数据帧写入内部队列，队列满时阻塞等待写入
    @Throws(InterruptedException::class)
    fun putVideoFrame(videoFrame: DecodeData) {
        // Blocks the caller while the queue is full, and can throw InterruptedException while
        // waiting.
        mVideoRendererQueue?.put(videoFrame)
        Print.printMemoryInfo(context)
        if (DEBUG) Log.e(TAG, "mVideoCackeKey putVideoFrame end=" + cacheSize + " ")
    }

    fun replaceFrameQueue(frams: LinkedBlockingQueue<DecodeData>) {
        // The old queue is not cleared here; frames left in it are no longer drawn.
        synchronized(mFrameDrawLock) {
            mVideoRendererQueue = frams
        }
    }

    fun setYUVDrawCallback(callback: (Long,MediaType,Int) -> Unit) {
        this.renderCallback = callback
    }

    fun dropFrame(){
        // Removes the oldest frame. LinkedBlockingQueue.remove throws NoSuchElementException when
        // the queue is empty.
        val remove = mVideoRendererQueue?.remove()
    }

    //清空当前队列，并以新容量重建帧队列
    fun reCacheSize(size: Int) {
        // Pending frames are discarded, not moved into the new queue. A size of 0 or less makes
        // the LinkedBlockingQueue constructor throw IllegalArgumentException.
        synchronized(mFrameDrawLock) {
            mVideoRendererQueue?.clear()
            mVideoRendererQueue = LinkedBlockingQueue(size)
        }
    }

}
