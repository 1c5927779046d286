/*
 * Shared OpenGL ES 2.0 helpers for the drawers and filters: a full-screen quad with matching
 * texture coordinates, the scale and caption-position choices, and builders for textures and
 * shader programs. loadProgram compiles through loadShader and deletes every shader object it
 * created on each path, so only a linked program outlives the call. Every function issues GL calls
 * and so needs a current GL context on the calling thread.
 */
package com.cytelix.core.gles

import android.opengl.GLES20
import android.util.Log

/**
 * GL 公用：顶点/纹理坐标、缩放方式、字幕位置、纹理与着色器程序的创建
 */
object OpenGLUtils {
    private const val TAG = "OpenGLUtils"

    /** 全屏四边形的顶点坐标（三角形带顺序：左下、右下、左上、右上） */
    @JvmField
    val CUBE = floatArrayOf(
        -1f, -1f,
        1f, -1f,
        -1f, 1f,
        1f, 1f
    )

    /** 与 CUBE 对应的纹理坐标，不旋转 */
    @JvmField
    val TEXTURE_NO_ROTATION = floatArrayOf(
        0f, 1f,
        1f, 1f,
        0f, 0f,
        1f, 0f
    )

    /** 素材在画布中的缩放方式 */
    enum class ScaleType {
        /** 完整显示在画布内，留边 */
        CENTER_INSIDE,

        /** 铺满画布，居中裁剪 */
        CENTER_CROP
    }

    /** 字幕位置 */
    enum class TextGravity {
        CENTER,
        BOTTOM
    }

    /**
     * 纹理坐标向内收 distance：0 变为 distance，1 变为 1 - distance
     */
    @JvmStatic
    fun addDistance(coordinate: Float, distance: Float): Float =
        if (coordinate == 0.0f) distance else 1 - distance

    /**
     * 创建一个 2D 纹理，线性过滤、边缘截取
     */
    @JvmStatic
    fun createTextureId(): Int = createTexture(GLES20.GL_TEXTURE_2D)

    /**
     * Sets linear filtering and clamp-to-edge wrapping, then unbinds so the texture binding is
     * left at 0; no storage is allocated, so an image must be uploaded before the texture is
     * sampled.
     */
    private fun createTexture(target: Int): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glBindTexture(target, textures[0])
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glBindTexture(target, 0)
        return textures[0]
    }

    /**
     * 编译并链接着色器程序；失败时返回 0
     */
    @JvmStatic
    fun loadProgram(vertexSource: String, fragmentSource: String): Int {
        val vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        if (vertex == 0) return 0
        val fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        if (fragment == 0) {
            GLES20.glDeleteShader(vertex)
            return 0
        }
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // Shaders can be deleted right after linking because GL keeps them while attached, and
        // only the program is needed afterwards.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link program: " + GLES20.glGetProgramInfoLog(program))
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    @JvmStatic
    fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e(TAG, "compile shader: " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }
}
