/*
 * Turns an image file into a drawer provider. The constructor decodes the file once. It builds a
 * blurred copy that fills the whole surface and exposes it as the extra drawer. It then gives the
 * sharp bitmap to the main drawer, either on the calling thread or on a new background thread.
 * Both drawers take their rotation from the file's EXIF orientation and use the surface size as
 * their world size. Readiness is the inherited mPrepared flag, which is set when the bitmap is
 * handed over.
 */
package com.cytelix.core.gles.drawer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Movie
import android.util.Log
import com.blankj.utilcode.util.Utils
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.utils.ExifInterfaceCompat
import com.cytelix.core.utils.Rotation
import com.cytelix.core.utils.Utils as CoreUtils
import kotlin.concurrent.thread

/**
 * 功能: 图片绘制提供者
 */
class ImageDrawerProvider(
    private val surfaceWidth: Int,
    private val surfaceHeight: Int,
    private val imageWidth: Int,
    private val imageHeight: Int,
    private val path: String,
    private val syncLoadRes: Boolean = false,
    override var drawerPartIndex: Int
) : MaterialDrawerProvider(drawerPartIndex) {

    /**
     * The main drawer starts with no bitmap and is sized to the image, not the surface; loadBitmap
     * supplies its pixels later.
     */
    private val mBitmapDrawer: BitmapDrawer
    private var mBlurBitmapDrawer: BitmapDrawer? = null

    init {
        val bitmap = imagePathToBitmap(path)
        // The blurred copy uses radius 20 and is sized to the whole surface; if the file does not
        // decode or blurBitmap returns null, getExtDrawer returns null.
        val blurredBitmap = bitmap?.let { CoreUtils.blurBitmap(Utils.getApp() as Context, it, 20f) }
        if (null != blurredBitmap) {
            mBlurBitmapDrawer = BitmapDrawer(blurredBitmap).apply {
                setViewSize(surfaceWidth, surfaceHeight)
                setTextureID(OpenGLUtils.createTextureId())
                setWorldSize(surfaceWidth, surfaceHeight)
                setRotation(ExifInterfaceCompat.getExifOrientation(path).run {
                    Rotation.fromInt(this)
                })
            }
        }


        mBitmapDrawer = BitmapDrawer(null).apply {
            setViewSize(imageWidth, imageHeight)
            setTextureID(OpenGLUtils.createTextureId())
            //顶点坐标系
            //以view 为中心
            setWorldSize(surfaceWidth, surfaceHeight)
            val rotation =
                Rotation.fromInt(ExifInterfaceCompat.getExifOrientation(path))
            setRotation(rotation)
        }
        // When syncLoadRes is false, isPrepared can still return false just after construction,
        // until the background thread runs loadBitmap.
        if (syncLoadRes) {
            loadBitmap(bitmap, mBitmapDrawer)
        } else {
            thread {
                loadBitmap(bitmap, mBitmapDrawer)
            }
        }
    }

    fun getImagePath(): String {
        return path
    }

    /**
     * mPrepared is set before updateBitmap runs, and it is set even when the bitmap is null.
     */
    private fun loadBitmap(bitmap: Bitmap?, bitmapDrawer: BitmapDrawer) {
        val st = System.currentTimeMillis()
        Log.e("bitmapDecode", " cost time = " + (System.currentTimeMillis() - st))
        mPrepared = true
        bitmapDrawer.updateBitmap(bitmap)
    }

    private fun imagePathToBitmap(path: String): Bitmap? {
        val inputBitmap: Bitmap?
        if (this.path.endsWith(".gif")) {
            val gifMovie = Movie.decodeFile(path)
            // If Movie.decodeFile returns null, a blank imageWidth×imageHeight bitmap is still
            // returned rather than null.
            inputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(inputBitmap)
            gifMovie?.draw(canvas, 0f, 0f)
        } else {
            inputBitmap = CoreUtils.loadBitmap(path,
                imageWidth, imageHeight, surfaceWidth, surfaceHeight)
        }
        return inputBitmap
    }

    override fun readyGo() {
    }

    override fun startPrepare() {
    }


    override fun getDrawer(): IDrawer = mBitmapDrawer
    override fun getExtDrawer(): IDrawer? = mBlurBitmapDrawer
    /**
     * The superclass drops the listener first; the blur drawer exists only if decoding and
     * blurring succeeded.
     */
    override fun release() {
        super.release()
        mBitmapDrawer.release()
        mBlurBitmapDrawer?.release()
    }

    override fun setOnDrawerProviderListener(onDrawerProviderListener: OnDrawerProviderListener?) {
        super.setOnDrawerProviderListener(onDrawerProviderListener)
        // The listener is told it is prepared as soon as it is registered, whether or not loading
        // has finished.
        mOnDrawerProviderListener?.onPrepared()
    }

    override fun isPrepared(): Boolean = mPrepared
}
