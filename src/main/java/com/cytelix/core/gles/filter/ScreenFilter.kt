/*
 * Draws a given texture over the whole default framebuffer with a pass-through shader. onReady
 * builds the program once, and onDrawFrame binds framebuffer 0, draws the full quad and returns
 * the same texture id unchanged. The floatBuffer helper also fills YUVFilter's vertex and
 * coordinate buffers.
 */
package com.cytelix.core.gles.filter

import android.content.Context
import android.opengl.GLES20
import com.cytelix.core.gles.OpenGLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * 把纹理画到屏幕（默认帧缓冲），视口沿用渲染器设置的
 */
class ScreenFilter(context: Context) : IFilter {
    private var mProgram = 0
    private var mPositionHandle = -1
    private var mCoordinateHandle = -1
    private var mTextureHandle = -1
    private val mVertexBuffer: FloatBuffer = floatBuffer(OpenGLUtils.CUBE)

    /** 帧缓冲纹理的第一行在底部，所以与 OpenGLUtils.TEXTURE_NO_ROTATION 上下相反 */
    private val mTextureBuffer: FloatBuffer = floatBuffer(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))

    /**
     * Builds the program on the first call only; a size change needs no work, because the quad
     * covers whatever viewport is current.
     */
    override fun onReady(width: Int, height: Int) {
        if (mProgram == 0) {
            mProgram = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER)
            mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition")
            mCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "aCoordinate")
            mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture")
        }
    }

    override fun onDrawFrame(textureId: Int): Int {
        // Binding framebuffer 0 sends the draw to the window surface, whatever framebuffer was
        // bound before.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glUseProgram(mProgram)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(mTextureHandle, 0)
        GLES20.glEnableVertexAttribArray(mPositionHandle)
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer)
        GLES20.glEnableVertexAttribArray(mCoordinateHandle)
        GLES20.glVertexAttribPointer(mCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(mPositionHandle)
        GLES20.glDisableVertexAttribArray(mCoordinateHandle)
        // Only the texture binding is cleared afterwards; the program stays in use.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return textureId
    }

    override fun release() {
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
                "varying vec2 vCoordinate;" +
                "void main() {" +
                "  gl_FragColor = texture2D(uTexture, vCoordinate);" +
                "}"

        /**
         * Copies the values into a direct, native-order buffer, which glVertexAttribPointer needs,
         * and rewinds it so GL reads from the first float.
         */
        internal fun floatBuffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                position(0)
            }
    }
}
