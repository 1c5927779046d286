/*
 * Draws one bitmap as a textured quad within the drawer's world size, passing the image from any
 * thread to the GL thread through a lock-guarded pending slot. updateBitmap stores the bitmap and
 * clears the uploaded flag; the next draw uploads it into the texture given by setTextureID, then
 * sizes the quad from the scale type and rotation before drawing. The shader program is built on
 * the first draw that has a texture and a world size.
 */
package com.cytelix.core.gles.drawer

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.utils.Rotation
import com.cytelix.core.utils.TextureRotationUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 把一张图片按缩放方式（CENTER_INSIDE 留边 / CENTER_CROP 裁剪）和旋转画到画布上。
 * 图片可以后给（updateBitmap），新图在下一次 draw 时上传到纹理。
 */
open class BitmapDrawer(bitmap: Bitmap?) : IDrawer() {

    private var mPendingBitmap: Bitmap? = bitmap
    private var mUploaded = false
    /**
     * Image size kept for updateCoordinates when no view size is set; passing null to updateBitmap
     * keeps the previous size.
     */
    private var mBitmapWidth = bitmap?.width ?: 0
    private var mBitmapHeight = bitmap?.height ?: 0
    private val mLock = Any()

    private var mProgram = 0
    private var mPositionHandle = -1
    private var mCoordinateHandle = -1
    private var mTextureHandle = -1
    private var mAlphaHandle = -1
    private var mAlpha = 1f

    init {
        mVertexBuffer = ByteBuffer.allocateDirect(OpenGLUtils.CUBE.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        mTextureBuffer = ByteBuffer.allocateDirect(OpenGLUtils.TEXTURE_NO_ROTATION.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }

    /**
     * 换图：任意线程调用，下一次 draw 时上传
     */
    open fun updateBitmap(bitmap: Bitmap?) {
        synchronized(mLock) {
            mPendingBitmap = bitmap
            mUploaded = false
            if (bitmap != null) {
                mBitmapWidth = bitmap.width
                mBitmapHeight = bitmap.height
            }
        }
    }

    override fun setAlpha(alpha: Float) {
        mAlpha = alpha
    }

    override fun draw() {
        // Nothing is drawn until setTextureID and setWorldSize have been called, since the -1
        // defaults make this return.
        if (mTextureID == -1 || mWorldWidth <= 0 || mWorldHeight <= 0) return
        if (mProgram == 0) {
            mProgram = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER)
            mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition")
            mCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "aCoordinate")
            mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture")
            mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "uAlpha")
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID)
        synchronized(mLock) {
            val bitmap = mPendingBitmap
            // A null or recycled pending bitmap leaves mUploaded false, so the return below skips
            // drawing entirely instead of showing the old texture content.
            if (!mUploaded && bitmap != null && !bitmap.isRecycled) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                mUploaded = true
            }
        }
        if (!mUploaded) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            return
        }
        updateCoordinates()
        GLES20.glUseProgram(mProgram)
        GLES20.glUniform1i(mTextureHandle, 0)
        GLES20.glUniform1f(mAlphaHandle, mAlpha)
        GLES20.glEnableVertexAttribArray(mPositionHandle)
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer)
        GLES20.glEnableVertexAttribArray(mCoordinateHandle)
        GLES20.glVertexAttribPointer(mCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(mPositionHandle)
        GLES20.glDisableVertexAttribArray(mCoordinateHandle)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    /**
     * 素材尺寸（未设置时用图片尺寸，90/270 度时宽高互换）按缩放方式放进画布，得到四边形的半宽高（NDC）；
     * CENTER_CROP 时四边形超出画布，超出的部分被视口裁掉。
     */
    private fun updateCoordinates() {
        // Example: a 1000x500 bitmap in a 1080x1080 world with no view size gives scaleW 1.08 and
        // scaleH 2.16; CENTER_INSIDE takes 1.08, so sx is 1 and sy 0.5, a band across the middle;
        // CENTER_CROP takes 2.16, so sx is 2 and sy 1, with the sides cut off by the viewport.
        var viewW = (if (mViewWidth > 0) mViewWidth else mBitmapWidth).toFloat()
        var viewH = (if (mViewHeight > 0) mViewHeight else mBitmapHeight).toFloat()
        if (mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270) {
            val t = viewW
            viewW = viewH
            viewH = t
        }
        var sx = 1f
        var sy = 1f
        // With no known size the quad stays the full NDC square and the image is stretched to the
        // world.
        if (viewW > 0 && viewH > 0) {
            val scaleW = mWorldWidth / viewW
            val scaleH = mWorldHeight / viewH
            val scale = if (mScaleType == OpenGLUtils.ScaleType.CENTER_CROP) maxOf(scaleW, scaleH) else minOf(scaleW, scaleH)
            sx = viewW * scale / mWorldWidth
            sy = viewH * scale / mWorldHeight
        }
        mVertexBuffer.clear()
        mVertexBuffer.put(floatArrayOf(-sx, -sy, sx, -sy, -sx, sy, sx, sy)).position(0)
        mTextureBuffer.clear()
        // Texture coordinates depend on the rotation only, without flips, and are rebuilt on every
        // draw along with the vertices.
        mTextureBuffer.put(TextureRotationUtil.getRotation(mRotation, false, false)).position(0)
    }

    /**
     * Deletes the texture passed to setTextureID as well as the program, so that texture belongs
     * to this drawer once it has been set.
     */
    override fun release() {
        super.release()
        if (mTextureID != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(mTextureID), 0)
        }
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram)
            mProgram = 0
        }
    }

    companion object {
        private const val VERTEX_SHADER = "attribute vec4 aPosition;" +
                "attribute vec2 aCoordinate;" +
                "varying vec2 vCoordinate;" +
                "void main() {" +
                "  gl_Position = aPosition;" +
                "  vCoordinate = aCoordinate;" +
                "}"
        private const val FRAGMENT_SHADER = "precision mediump float;" +
                "uniform sampler2D uTexture;" +
                "uniform float uAlpha;" +
                "varying vec2 vCoordinate;" +
                "void main() {" +
                "  vec4 color = texture2D(uTexture, vCoordinate);" +
                "  gl_FragColor = vec4(color.rgb, color.a * uAlpha);" +
                "}"
    }
}
