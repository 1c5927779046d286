/*
 * Converts a planar YUV frame to RGBA on the GPU. onReady builds the program and three
 * single-channel plane textures once, and reallocates a framebuffer with a matching color texture
 * whenever the size changes. The three-argument onDrawFrame uploads the planes, renders into that
 * framebuffer, restores the saved viewport and returns the color texture. Until onReady has run it
 * returns 0 without drawing.
 */
package com.cytelix.core.gles.filter

import android.content.Context
import android.opengl.GLES20
import com.cytelix.core.gles.OpenGLUtils
import java.nio.ByteBuffer

/**
 * 把一帧 I420 数据（Y、U、V 三个平面）转成 RGB，画进 surface 大小的帧缓冲纹理，
 * 画成功后 openFbo 置为 true，返回该纹理交给后面的过滤器。
 */
class YUVFilter(context: Context) : IFilter {
    /** 本帧是否已画进帧缓冲纹理 */
    var openFbo = false

    private var mWidth = 0
    private var mHeight = 0
    private var mProgram = 0
    private var mPositionHandle = -1
    private var mCoordinateHandle = -1
    private val mSamplerHandles = IntArray(3)
    private var mYuvTextures: IntArray? = null
    private var mFrameBuffer = 0
    private var mFboTexture = 0
    private val mVertexBuffer = ScreenFilter.floatBuffer(OpenGLUtils.CUBE)
    private val mTextureBuffer = ScreenFilter.floatBuffer(OpenGLUtils.TEXTURE_NO_ROTATION)

    override fun onReady(width: Int, height: Int) {
        if (mProgram == 0) {
            mProgram = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER)
            mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition")
            mCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "aCoordinate")
            mSamplerHandles[0] = GLES20.glGetUniformLocation(mProgram, "yTexture")
            mSamplerHandles[1] = GLES20.glGetUniformLocation(mProgram, "uTexture")
            mSamplerHandles[2] = GLES20.glGetUniformLocation(mProgram, "vTexture")
            mYuvTextures = IntArray(3) { OpenGLUtils.createTextureId() }
        }
        // Repeated onReady calls with the same size do nothing here, and a first call with a
        // nonzero size always allocates, since mWidth starts at 0.
        if (width != mWidth || height != mHeight) {
            releaseFbo()
            mWidth = width
            mHeight = height
            mFboTexture = OpenGLUtils.createTextureId()
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFboTexture)
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            val fbo = IntArray(1)
            GLES20.glGenFramebuffers(1, fbo, 0)
            mFrameBuffer = fbo[0]
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer)
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFboTexture, 0)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        }
    }

    /**
     * YUV 数据不走纹理输入，原样返回
     */
    override fun onDrawFrame(textureId: Int): Int = textureId

    /**
     * @param yuv I420，至少 width * height * 3 / 2 字节
     * @return 帧缓冲纹理
     */
    fun onDrawFrame(width: Int, height: Int, yuv: ByteArray): Int {
        val textures = mYuvTextures
        // Missing setup or a short buffer skips all GL work and returns the last texture. Example:
        // 640x480 needs 460800 bytes, 307200 of Y followed by 76800 each of U and V.
        if (textures == null || mFrameBuffer == 0 || yuv.size < width * height * 3 / 2) return mFboTexture
        val ySize = width * height
        val cSize = ySize / 4
        // The caller's viewport is saved because this draw must use the framebuffer size; it is
        // restored at the end so later filters draw with it.
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer)
        // The viewport uses the onReady size, not the frame size passed here, so the quad
        // stretches the frame to fill the framebuffer.
        GLES20.glViewport(0, 0, mWidth, mHeight)
        GLES20.glUseProgram(mProgram)
        // Plane rows are tightly packed; the default 4-byte unpack alignment would misread any row
        // width that is not a multiple of 4, such as a 270-wide Y plane or its 135-wide chroma
        // planes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        uploadPlane(0, textures[0], width, height, ByteBuffer.wrap(yuv, 0, ySize))
        uploadPlane(1, textures[1], width / 2, height / 2, ByteBuffer.wrap(yuv, ySize, cSize))
        uploadPlane(2, textures[2], width / 2, height / 2, ByteBuffer.wrap(yuv, ySize + cSize, cSize))
        GLES20.glEnableVertexAttribArray(mPositionHandle)
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer)
        GLES20.glEnableVertexAttribArray(mCoordinateHandle)
        GLES20.glVertexAttribPointer(mCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(mPositionHandle)
        GLES20.glDisableVertexAttribArray(mCoordinateHandle)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3])
        openFbo = true
        return mFboTexture
    }

    /**
     * Each plane goes to texture unit 0, 1 or 2, and the matching sampler uniform is set to that
     * unit; slice() starts the upload at the wrapped buffer's position, which is the plane's
     * offset in the array.
     */
    private fun uploadPlane(unit: Int, texture: Int, width: Int, height: Int, data: ByteBuffer) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
            GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data.slice()
        )
        GLES20.glUniform1i(mSamplerHandles[unit], unit)
    }

    private fun releaseFbo() {
        if (mFrameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(mFrameBuffer), 0)
            GLES20.glDeleteTextures(1, intArrayOf(mFboTexture), 0)
            mFrameBuffer = 0
            mFboTexture = 0
        }
    }

    /**
     * Resets the stored size and the program, so a later onReady rebuilds the program, the plane
     * textures and the framebuffer.
     */
    override fun release() {
        releaseFbo()
        mYuvTextures?.let { GLES20.glDeleteTextures(3, it, 0) }
        mYuvTextures = null
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram)
            mProgram = 0
        }
        mWidth = 0
        mHeight = 0
    }

    /**
     * The fragment shader reads each plane sample from .r, where GL_LUMINANCE stores the byte, and
     * centres chroma by subtracting 0.5, so all three samples at 0.5 give grey 0.5, 0.5, 0.5.
     */
    companion object {
        private const val VERTEX_SHADER = "attribute vec4 aPosition;" +
                "attribute vec2 aCoordinate;" +
                "varying vec2 vCoordinate;" +
                "void main() {" +
                "  gl_Position = aPosition;" +
                "  vCoordinate = aCoordinate;" +
                "}"

        /** BT.601 */
        private const val FRAGMENT_SHADER = "precision mediump float;" +
                "uniform sampler2D yTexture;" +
                "uniform sampler2D uTexture;" +
                "uniform sampler2D vTexture;" +
                "varying vec2 vCoordinate;" +
                "void main() {" +
                "  float y = texture2D(yTexture, vCoordinate).r;" +
                "  float u = texture2D(uTexture, vCoordinate).r - 0.5;" +
                "  float v = texture2D(vTexture, vCoordinate).r - 0.5;" +
                "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);" +
                "}"
    }
}
