/*
 * Sets up an EGL display, a GLES 2 context and a window surface so GL drawing on the calling
 * thread ends up in a given Surface. The calls must run in the order init, createEGLSurface,
 * makeCurrent; each frame is then drawn, stamped through timestamp and pushed with swapBuffers.
 * Setup failures throw IllegalStateException through check. releaseCurrent tears down whatever is
 * current on the thread rather than this instance's fields.
 */
package com.cytelix.core.gles.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface

/**
 * 离屏 EGL 环境：建 GLES2 上下文，把编码器的输入 Surface 包成 EGL 窗口表面，
 * 画完一帧后设置时间戳并 swapBuffers 送给编码器。
 */
class EGLSurfaceHolder {
    private var mDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var mContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var mConfig: EGLConfig? = null
    private var mSurface: EGLSurface = EGL14.EGL_NO_SURFACE

    /**
     * 下一帧的显示时间（微秒，muxer 传 mPts * 1000），在 swapBuffers 前设置；EGL 要纳秒
     */
    var timestamp: Long = 0
        set(value) {
            field = value
            EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, value * 1000)
        }

    /**
     * @param shareContext 共享的上下文，null 为不共享
     * @param flags 额外的配置属性，如 0x3142（EGL_RECORDABLE_ANDROID）表示表面要给编码器
     */
    fun init(shareContext: EGLContext?, flags: Int) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        check(mDisplay != EGL14.EGL_NO_DISPLAY) { "eglGetDisplay failed" }
        val version = IntArray(2)
        check(EGL14.eglInitialize(mDisplay, version, 0, version, 1)) { "eglInitialize failed" }
        val attribs = mutableListOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT
        )
        // A nonzero flags adds one attribute pair with value 1 ahead of the EGL_NONE terminator; 0
        // adds nothing.
        if (flags != 0) {
            attribs += listOf(flags, 1)
        }
        attribs += EGL14.EGL_NONE
        val configs = arrayOfNulls<EGLConfig>(1)
        val num = IntArray(1)
        // Only one config is requested, and num[0] of 0 means none matched, which check turns into
        // an exception.
        check(EGL14.eglChooseConfig(mDisplay, attribs.toIntArray(), 0, configs, 0, 1, num, 0) && num[0] > 0) {
            "eglChooseConfig failed"
        }
        mConfig = configs[0]
        // Client version 2 matches EGL_OPENGL_ES2_BIT in the config; a shared context lets
        // textures created there be used here.
        mContext = EGL14.eglCreateContext(
            mDisplay, mConfig, shareContext ?: EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        check(mContext != EGL14.EGL_NO_CONTEXT) { "eglCreateContext failed" }
    }

    /**
     * @param surface Surface / SurfaceTexture
     */
    fun createEGLSurface(surface: Any?) {
        mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, intArrayOf(EGL14.EGL_NONE), 0)
        check(mSurface != EGL14.EGL_NO_SURFACE) { "eglCreateWindowSurface failed" }
    }

    fun makeCurrent() {
        check(EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) { "eglMakeCurrent failed" }
    }

    fun swapBuffers(): Boolean = EGL14.eglSwapBuffers(mDisplay, mSurface)

    companion object {
        /** Destroys the calling thread's current EGL surface and context and releases the thread, after an export. */
        fun releaseCurrent() {
            val display = EGL14.eglGetCurrentDisplay()
            if (display != EGL14.EGL_NO_DISPLAY) {
                val context = EGL14.eglGetCurrentContext()
                val surface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
                // The thread is detached first, since EGL defers destroying a surface or context
                // that is still current.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
                if (context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context)
                EGL14.eglReleaseThread()
            }
        }
    }
}
