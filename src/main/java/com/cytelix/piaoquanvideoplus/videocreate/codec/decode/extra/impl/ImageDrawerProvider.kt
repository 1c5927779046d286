/*
 * Supplies a BitmapDrawer for an image or GIF file, sized to the image and placed in a
 * surface-sized world. Its rotation comes from the file's EXIF orientation. The bitmap is decoded
 * either on the constructing thread or on a new background thread. mPrepared becomes true once
 * decoding returns, just before the drawer receives the bitmap.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.decode.extra.impl

import android.graphics.BitmapFactory
import android.util.Log
import com.bumptech.glide.Glide
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.album.matisse.internal.utils.ExifInterfaceCompat
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.extra.MaterialDrawerProvider
import com.cytelix.piaoquanvideoplus.videocreate.opengl.drawer.BitmapDrawer
import com.cytelix.piaoquanvideoplus.videocreate.opengl.drawer.IDrawer
import com.cytelix.piaoquanvideoplus.videocreate.util.DrawUtils
import com.cytelix.piaoquanvideoplus.videocreate.util.Rotation
import kotlin.concurrent.thread

class ImageDrawerProvider(
    private val surfaceWidth: Int,
    private val surfaceHeight: Int,
    private val imageWidth: Int,
    private val imageHeight: Int,
    private val path: String,
    private val syncLoadRes: Boolean = false,
    override var drawerPartIndex: Int
) : MaterialDrawerProvider(drawerPartIndex) {

    private val mBitmapDrawer: BitmapDrawer
    private var mBlurBitmapDrawer: BitmapDrawer? = null

    init {
        mBitmapDrawer = BitmapDrawer(null).apply {
            setViewSize(imageWidth, imageHeight)
            setTextureID(DrawUtils.createTextureId())
            setWorldSize(surfaceWidth, surfaceHeight)
            setRotation(
                Rotation.fromInt(
                    ExifInterfaceCompat.getExifOrientation(
                        path
                    )
                )
            )
            // With syncLoadRes true the constructor blocks until decoding finishes and lets any
            // exception propagate. Otherwise it returns at once, and a failed load is only logged
            // while mPrepared stays false.
            if (syncLoadRes) {
                loadBitmap(path, this)
            } else {
                thread {
                    try {
                        loadBitmap(path, this)
                    } catch (e: Exception) {
                        Log.e("bitmapDecode", " load failed", e)
                    }
                }
            }
        }

    }

    /**
     * Reads the path field. Files ending in ".gif" go through Glide, whose get() blocks the
     * calling thread, and are scaled to imageWidth by imageHeight. Every other file is decoded by
     * BitmapFactory at full size.
     */
    private fun loadBitmap(filePath: String, bitmapDrawer: BitmapDrawer) {
        var start = System.currentTimeMillis()
        val bitmap =
            if (path.endsWith(".gif")) Glide.with(App.get()).load(path).asBitmap().into(
                imageWidth, imageHeight
            ).get()
            else BitmapFactory.decodeFile(path)
        Log.e("bitmapDecode"," cost time = ${System.currentTimeMillis() - start}")
        // This is set before updateBitmap, so isPrepared can return true a moment before the
        // drawer actually holds the bitmap.
        mPrepared = true
        bitmapDrawer.updateBitmap(bitmap)
    }

    fun getImagePath(): String {
        return path
    }

    override fun getDrawer(): IDrawer {
        return mBitmapDrawer
    }

    override fun getExtDrawer(): IDrawer? {
        return mBlurBitmapDrawer
    }

    /**
     * Calls onPrepared on any non-null listener right away, whether or not decoding has finished.
     * A null listener only clears the field.
     */
    override fun setOnDrawerProviderListener(listener: OnDrawerProviderListener?) {
        super.setOnDrawerProviderListener(listener)
        mOnDrawerProviderListener?.onPrepared()
    }

    override fun release() {
        super.release()
        mBitmapDrawer.release()
        mBlurBitmapDrawer?.release()
    }

    override fun startPrepare() {

    }

    override fun isPrepared(): Boolean {
        return mPrepared
    }

    override fun readyGo() {
    }

}
