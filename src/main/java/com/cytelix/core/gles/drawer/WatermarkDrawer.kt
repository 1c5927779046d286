/*
 * Draws a full-screen textured quad whose texture is a bitmap the size of the world, with a
 * watermark image drawn near its bottom-right corner. On each draw it links the program if needed,
 * binds the 2D texture with linear, clamped sampling, builds and uploads the bitmap when none is
 * held and the world size is positive, draws, and then recycles the bitmap. The bitmap is cleared
 * at the end of every draw, so the watermark image is loaded, composed and uploaded again each
 * frame.
 */
package com.cytelix.core.gles.drawer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.GLUtils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.cytelix.core.R

import java.nio.ByteBuffer
import java.nio.ByteOrder

class WatermarkDrawer : IDrawer() {

    /**
     * Triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private val mVertexCoors =
        floatArrayOf(
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
        )

    var mBitmap: Bitmap? = null

    /**
     * Pairs with the vertices so top-left (-1,1) samples (0,0), the bitmap's first row, and the
     * watermark stays upright.
     */
    private val mTextureCoors =
        floatArrayOf(
            0f, 1f, 1f,
            1f, 0f, 0f,
            1f, 0f
        )// 图片预览的坐标系是图片的左上角的坐标系

    /**
     * -1 marks "not created"; createGLPrg checks mProgram against it, and draw checks mTextureId.
     */
    private var mTextureId = -1
    private var mProgram = -1
    private var mVertexPosHandler = -1
    private var mTexturePosHandler = -1
    private var mTextureHandler = -1

    init {
        // 顶点坐标
        val vbb = ByteBuffer.allocateDirect(mVertexCoors.size * 4)
        vbb.order(ByteOrder.nativeOrder())
        mVertexBuffer = vbb.asFloatBuffer()
        mVertexBuffer.put(mVertexCoors)
        mVertexBuffer.position(0)
        // 纹理坐标
        val cbb = ByteBuffer.allocateDirect(mTextureCoors.size * 4)
        cbb.order(ByteOrder.nativeOrder())
        mTextureBuffer = cbb.asFloatBuffer()
        mTextureBuffer.put(mTextureCoors)
        mTextureBuffer.position(0)
    }

    override fun setWorldSize(worldW: Int, worldH: Int) {
        super.setWorldSize(worldW, worldH)
    }

    override fun setTextureID(id: Int) {
        mTextureId = id
    }

    /**
     * Draws from a plain 2D texture, so no SurfaceTexture exists; the callback is neither stored
     * nor called.
     */
    override fun getSurfaceTexture(cb: (SurfaceTexture) -> Unit) {

    }

    override fun setAlpha(alpha: Float) {}

    /**
     * The order matters: activateTexture binds the texture before bindBitmapToTexture uploads into
     * it, and doDraw relies on that binding.
     */
    override fun draw() {
        if (mTextureId != -1) {
            createGLPrg()
            activateTexture()
            bindBitmapToTexture()
            doDraw()
            setBitmapRecycle()
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        }
    }

    /**
     * Setting mBitmap to null even when recycling fails means bindBitmapToTexture rebuilds the
     * bitmap on the next draw.
     */
    private fun setBitmapRecycle() {
        try {
            if (mBitmap != null) {
                if (!mBitmap!!.isRecycled) {
                    mBitmap!!.recycle()
                }
            }
            mBitmap = null
        } catch (e: Exception) {
            e.printStackTrace()
            e.message?.let { LogUtils.d(TAG, it) }
        }

    }
    /**
     * Runs only while mProgram is -1, so the program is linked once and reused until release.
     */
    private fun createGLPrg() {
        if (mProgram == -1) {
            val vertexShader =
                loadShader(GLES20.GL_VERTEX_SHADER, vertexShader)
            val fragmentShader =
                loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
            mProgram = GLES20.glCreateProgram()
            GLES20.glAttachShader(mProgram, vertexShader)
            GLES20.glAttachShader(mProgram, fragmentShader)
            GLES20.glLinkProgram(mProgram)
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0)
            // A failed link throws, and the exception propagates out of draw.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                throw IllegalStateException("link program:" + GLES20.glGetProgramInfoLog(mProgram))
            }
            // Shaders can be deleted once attached and linked; GL keeps them until the program is
            // deleted.
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            mVertexPosHandler = GLES20.glGetAttribLocation(mProgram, "aPosition")
            mTexturePosHandler = GLES20.glGetAttribLocation(mProgram, "aCoordinate")
            mTextureHandler = GLES20.glGetUniformLocation(mProgram, "uTexture")
        }
    }

    private fun activateTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId)
        GLES20.glUniform1i(mTextureHandler, 0)
        // Parameters are set on every draw for the currently bound texture, before its data is
        // uploaded.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    }

    private fun bindBitmapToTexture() {
        if (mBitmap == null) {
            if (mWorldWidth > 0 && mWorldHeight > 0) {
                // 创建 Bitmap
                val bitmap = Bitmap.createBitmap(mWorldWidth, mWorldHeight, Bitmap.Config.ARGB_4444)
                val canvas = Canvas(bitmap)
                // Glide's get() blocks, so the watermark image is decoded synchronously on the
                // drawing thread at 350x100.
                val watermarkBitmap = Glide.with(Utils.getApp())
                    .load(R.mipmap.water_mark)
                    .asBitmap()
                    .into(350, 100)
                    .get()

                val minDimen :Int = Math.min(mWorldWidth, mWorldHeight)


                var posScale : Float  //缩放 默认基准
                var sizeBottom : Int
                var sizeRight : Int
                // minDimen of 1050 or more uses full size. Below that, the test minDimen > 1049
                // can never be true, so 720..1049 uses 0.66 and anything under 720 uses 0.44.
                if (minDimen >= 1050) {
                    posScale = 1f
                    sizeBottom = 40
                    sizeRight = 30
                } else if (720 > minDimen || minDimen > 1049) {
                    posScale = 0.44f
                    sizeBottom = 18
                    sizeRight = 14
                } else {
                    posScale = 0.66f
                    sizeBottom = 27
                    sizeRight = 20
                }

                //缩放后 水印宽高
                val scaleW = 350 * posScale
                val scaleH = 100 * posScale
                //缩放后 水印最终position
                val px : Float  = mWorldWidth - scaleW - sizeRight
                val py : Float  = mWorldHeight - scaleH - sizeBottom

                val matrix = Matrix()
                // The canvas translation places the top-left corner, and the matrix scales the
                // 350x100 image to scaleW x scaleH.
                matrix.postScale(posScale, posScale)
                canvas.save()
                canvas.translate(px, py)
                val paint = Paint()
                canvas.drawBitmap(watermarkBitmap, matrix, paint)
                canvas.restore()

                // 绑定 Bitmap 数据到纹理
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                mBitmap = bitmap
            }
        }
    }

    /**
     * No texture bind is done here; this relies on activateTexture earlier in the same draw. The
     * buffers stay at position 0 from init.
     */
    private fun doDraw() {
        GLES20.glUseProgram(mProgram)
        GLES20.glEnableVertexAttribArray(mVertexPosHandler)
        GLES20.glEnableVertexAttribArray(mTexturePosHandler)
        GLES20.glVertexAttribPointer(mVertexPosHandler, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer)
        GLES20.glVertexAttribPointer(
            mTexturePosHandler,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            mTextureBuffer
        )
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    /**
     * Recycles the bitmap as well as deleting the texture and program; it must run on the GL
     * thread.
     */
    override fun release() {
        super.release()
        GLES20.glDisableVertexAttribArray(mVertexPosHandler)
        GLES20.glDisableVertexAttribArray(mTexturePosHandler)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glDeleteTextures(1, intArrayOf(mTextureId), 0)
        setBitmapRecycle()
        GLES20.glDeleteProgram(mProgram)
    }
    /**
     * Compile status is not queried; a shader that fails to compile shows up as the link failure
     * in createGLPrg.
     */
    private fun loadShader(
        type: Int,
        shaderCode: String
    ): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        return shader
    }


    /**
     * These getters rebuild the strings on each access. The names aPosition, aCoordinate and
     * uTexture must match the lookups in createGLPrg.
     */
    private val fragmentShader: String
        private get() = ("precision mediump float;"
                + "uniform sampler2D uTexture;"
                + "varying vec2 vCoordinate;"
                + "void main() {"
                + "  vec4 color = texture2D(uTexture, vCoordinate);"
                + "  gl_FragColor = color;"
                + "}")
    private val vertexShader: String
        private get() = ("attribute vec4 aPosition;"
                + "attribute vec2 aCoordinate;"
                + "varying vec2 vCoordinate;"
                + "void main() {"
                + "  gl_Position = aPosition;"
                + "  vCoordinate = aCoordinate;"
                + "}")
}
