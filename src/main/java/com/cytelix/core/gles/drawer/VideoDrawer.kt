/*
 * Draws video frames from an external OES texture onto a quad, fitting the video size
 * (mWorldWidth/mWorldHeight) to the view size either by cropping texture coordinates or by
 * shrinking the quad. setTextureID wraps the texture in a new SurfaceTexture and passes it to the
 * callback stored by getSurfaceTexture, so that callback must be registered first. Each draw
 * builds the shader program on its first call, recomputes both coordinate buffers, draws, and then
 * latches the next decoded frame with updateTexImage. setFrameAvailable and onSizeChange set state
 * that the next draw reads.
 */
package com.cytelix.core.gles.drawer

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20

import com.blankj.utilcode.util.LogUtils
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.utils.Rotation
import com.cytelix.core.utils.TextureRotationUtil

import java.nio.ByteBuffer
import java.nio.ByteOrder

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class VideoDrawer : IDrawer() {
    //不需要矫正
    val NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" + //顶点坐标
            "attribute vec4 inputTextureCoordinate;\n" +  //纹理坐标
            "varying vec2 textureCoordinate;\n" +  //纹理坐标
            " void main()\n" +
            " {\n" +
            "  gl_Position = position;\n" +
            " textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}"
    val NO_FILTER_FRAGMENT_SHADER =
        "" + "#extension GL_OES_EGL_image_external : require\n" + "varying highp vec2 textureCoordinate;" + "uniform samplerExternalOES inputImageTexture;" + "void main(){" + "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" + "}"

    //视频矫正
    private val vertexShader = "" +
            "attribute vec4 position;\n" + //顶点坐标
            "attribute vec4 inputTextureCoordinate;\n" +  //纹理坐标
            "varying vec2 textureCoordinate;\n" +  //纹理坐标
            " void main()\n" +
            " {\n" +
            "  gl_Position = position;\n" +
            " textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}"
    private  val fragmentShader =
        "" + "#extension GL_OES_EGL_image_external : require\n" + "varying highp vec2 textureCoordinate;" + "uniform samplerExternalOES inputImageTexture;" + "void main(){" + "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" + "}"

    /**
     * Program and shader locations; they stay 0 until initPos runs on the first draw.
     */
    private var glProgId= 0
    private var glUniformTexture = 0
    private var glAttribTextureCoordinate= 0
    private var glAttribPosition  = 0

    /**
     * -1 means no texture has been set yet, and draw does nothing while it holds.
     */
    private var mTextureId = -1

    /**
     * Called with the new SurfaceTexture on each setTextureID; null until getSurfaceTexture stores
     * it.
     */
    private var mSftCb: ((SurfaceTexture) -> Unit)? = null
    private var mSurfaceTexture: SurfaceTexture? = null

     /**
      * Offsets set by onSizeChange; only the non-CENTER_CROP branch of adjustImageScaling reads
      * them.
      */
     var  mChangeWidth=  0f
     var  mChangeHeight= 0f
     var mIsSizeChane = false

    /**
     * Set after the first successful draw so the program is compiled only once, on the thread that
     * is drawing with a current GL context.
     */
    var isInitPos = false

    /** False once the decoder feeding the texture is released, so its stale image is not drawn. */
    private var mFrameAvailable = true

    fun setFrameAvailable(available: Boolean) {
        mFrameAvailable = available
    }

    init {
        // Holds 4 bytes per float; adjustImageScaling writes eight floats into it on every draw,
        // so CUBE must have at least that many.
        mVertexBuffer = ByteBuffer.allocateDirect(OpenGLUtils.CUBE.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        mVertexBuffer.put(OpenGLUtils.CUBE).position(0)
        // Left empty here, because adjustImageScaling fills it before each doDraw.
        mTextureBuffer = ByteBuffer.allocateDirect(OpenGLUtils.TEXTURE_NO_ROTATION.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        isInitPos = false
    }

    private
    fun initPos() {
        glProgId = OpenGLUtils.loadProgram(
            vertexShader,
            fragmentShader
        )
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position")
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture")
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate")
    }

    /**
     * Releases any earlier SurfaceTexture before making a new one, so each texture id has a single
     * wrapper. The callback fires only if it was registered earlier.
     */
    override fun setTextureID(id: Int) {
        mTextureId = id
        mSurfaceTexture?.release()
        mSurfaceTexture = SurfaceTexture(id)
        if (mSftCb != null) {
            mSftCb!!(mSurfaceTexture!!)
        }
    }

    /**
     * Throws NullPointerException instead of returning null when no SurfaceTexture exists yet.
     */
    var surfaceTexture: SurfaceTexture
        get() = if (mSurfaceTexture != null) {
            mSurfaceTexture!!
        } else {
            throw NullPointerException()
        }
        set(surfaceTexture) {
            mSurfaceTexture = surfaceTexture
        }

    /**
     * Only stores the callback; it runs on the next setTextureID, not right away.
     */
    override fun getSurfaceTexture(cb: (SurfaceTexture) -> Unit) {
        mSftCb = cb
    }


    override fun draw() {
        // Skips the whole frame, including the texture update, after setFrameAvailable(false) or
        // before any texture id is set.
        if (mTextureId != -1 && mFrameAvailable) {
            if (!isInitPos) {
                initPos()
                LogUtils.d(TAG, "adjustImageScaling")
                isInitPos = true
            }
            // Coordinates are rebuilt every frame, so changes to rotation, scale type, sizes or
            // onSizeChange take effect on the next draw. updateTexture runs after doDraw, so a
            // frame latched now is shown by the following draw.
            adjustImageScaling()
            doDraw()
            updateTexture()
        }
    }

    /**
     * Both buffers are reset to position 0 because glVertexAttribPointer reads from the buffer's
     * current position. Each attribute takes 2 floats per vertex, and the strip uses 4 vertices.
     */
    private fun doDraw() {
        GLES20.glUseProgram(glProgId)
        mVertexBuffer.position(0)
        GLES20.glVertexAttribPointer(
            glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer
        )
        GLES20.glEnableVertexAttribArray(glAttribPosition)
        mTextureBuffer.position(0)
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer)
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId)
        GLES20.glUniform1i(glUniformTexture, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    /**
     * Exceptions from updateTexImage are printed and swallowed, so the render loop keeps running
     * and the previously latched image stays in the texture.
     */
    private fun updateTexture() {
        try {
            if (mSurfaceTexture != null) {
                mSurfaceTexture!!.updateTexImage()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun setAlpha(alpha: Float) {}

    /**
     * Deletes the GL texture and program and releases the SurfaceTexture; it must run on the GL
     * thread that created them.
     */
    override fun release() {
        super.release()
        GLES20.glDisableVertexAttribArray(glAttribPosition)
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        GLES20.glDeleteTextures(1, intArrayOf(mTextureId), 0)
        GLES20.glDeleteProgram(glProgId)
        mSurfaceTexture?.release()
        mSurfaceTexture = null
    }

    /**
     * Example with no rotation: video 1000x1000 and view 500x250 give ratio1=2, ratio2=4 and
     * ratioMax=4, so the image is 2000x1000, ratioWidth=2 and ratioHeight=1.
     */
    fun adjustImageScaling() {
        var outputWidth = mWorldWidth.toFloat()
        var outputHeight = mWorldHeight.toFloat()
        var viewWidth = mViewWidth.toFloat()
        var viewHeight = mViewHeight.toFloat()
        // For 90 or 270 degrees, CENTER_CROP swaps the video dimensions, while the other scale
        // types swap the view dimensions instead.
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            if (mScaleType === OpenGLUtils.ScaleType.CENTER_CROP) {
                outputWidth = mWorldHeight.toFloat()
                outputHeight = mWorldWidth.toFloat()
            }else{
                viewWidth = mViewHeight.toFloat()
                viewHeight = mViewWidth.toFloat()
            }
        }
        val ratio1 = outputWidth / viewWidth
        val ratio2 = outputHeight / viewHeight
        val ratioMax = Math.max(ratio1, ratio2)
        val imageWidthNew = Math.round(viewWidth * ratioMax)
        val imageHeightNew = Math.round(viewHeight * ratioMax)
        val ratioWidth = imageWidthNew / outputWidth
        val ratioHeight = imageHeightNew / outputHeight
        var cube = OpenGLUtils.CUBE
        var textureCords = TextureRotationUtil.getRotation(rotation, false, false)
        // CENTER_CROP keeps the full quad and trims the texture instead. In the example,
        // distHorizontal=(1-1/2)/2=0.25 and distVertical=0. Even indices (s) are passed to
        // OpenGLUtils.addDistance with distHorizontal, and odd indices (t) with distVertical.
        if (mScaleType === OpenGLUtils.ScaleType.CENTER_CROP) {
            val distHorizontal = (1 - 1 / ratioWidth) / 2
            val distVertical = (1 - 1 / ratioHeight) / 2
            textureCords = floatArrayOf(
                OpenGLUtils.addDistance(
                    textureCords[0],
                    distHorizontal
                ), OpenGLUtils.addDistance(textureCords[1], distVertical),
                OpenGLUtils.addDistance(
                    textureCords[2],
                    distHorizontal
                ), OpenGLUtils.addDistance(textureCords[3], distVertical),
                OpenGLUtils.addDistance(
                    textureCords[4],
                    distHorizontal
                ), OpenGLUtils.addDistance(textureCords[5], distVertical),
                OpenGLUtils.addDistance(
                    textureCords[6],
                    distHorizontal
                ), OpenGLUtils.addDistance(textureCords[7], distVertical)
            )
        } else {
            // X values are divided by ratioHeight and Y values by ratioWidth, so in the example
            // every Y is halved. Offsets apply only when onSizeChange set the flag and both
            // offsets are below 0.1. mChangeHeight is subtracted from the Y of the first two
            // vertices, and mChangeWidth is added to the X of the second and fourth.
            if (mIsSizeChane && mChangeWidth < 0.1f && mChangeHeight < 0.1f) {
                cube = floatArrayOf(
                    OpenGLUtils.CUBE[0] / ratioHeight, OpenGLUtils.CUBE[1] / ratioWidth - mChangeHeight,
                    OpenGLUtils.CUBE[2] / ratioHeight + mChangeWidth, OpenGLUtils.CUBE[3] / ratioWidth - mChangeHeight,
                    OpenGLUtils.CUBE[4] / ratioHeight, OpenGLUtils.CUBE[5] / ratioWidth,
                    OpenGLUtils.CUBE[6] / ratioHeight + mChangeWidth, OpenGLUtils.CUBE[7] / ratioWidth
                )
            } else {
                cube = floatArrayOf(
                    OpenGLUtils.CUBE[0] / ratioHeight, OpenGLUtils.CUBE[1] / ratioWidth,
                    OpenGLUtils.CUBE[2] / ratioHeight, OpenGLUtils.CUBE[3] / ratioWidth,
                    OpenGLUtils.CUBE[4] / ratioHeight, OpenGLUtils.CUBE[5] / ratioWidth,
                    OpenGLUtils.CUBE[6] / ratioHeight, OpenGLUtils.CUBE[7] / ratioWidth
                )
            }
        }
        // clear resets position and limit, so put always writes from index 0 and overwrites the
        // previous frame's values.
        mVertexBuffer.clear()
        mVertexBuffer.put(cube).position(0)
        mTextureBuffer.clear()
        mTextureBuffer.put(textureCords).position(0)
    }

    override fun onSurfaceCreated(glUnused: GL10?, config: EGLConfig?) {
        super.onSurfaceCreated(glUnused, config)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        super.onSurfaceChanged(gl, width, height)
    }

    override fun onDestory() {
        super.onDestory()
    }

    /**
     * Read by the next adjustImageScaling. The offsets are ignored unless hasCrop is true and both
     * values are below 0.1.
     */
    fun  onSizeChange( hasCrop:Boolean,  right:Float, bottom:Float) {
        mIsSizeChane = hasCrop;
        mChangeWidth = right;
        mChangeHeight = bottom;
    }
}
