/*
 * Fakes EGL with distinct handle objects and calls that always succeed. It links each window
 * surface to the window object it was created on, so a buffer swap can be reported to
 * ShadowSurfaceEncoder with a time. The flow is: eglCreateWindowSurface records the window,
 * eglPresentationTimeANDROID records a time per surface in the shared times map, then
 * eglSwapBuffers reads both. Both maps are weak-keyed and synchronized, so entries go with their
 * surfaces and any thread may call.
 */
package com.cytelix.piaoquanvideoplus

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Stands in for a device's EGL display (in place of Robolectric's ShadowEGL14): plain display, config, context and
 * surface objects, and every call succeeds. EGL14's constants EGL_NO_DISPLAY/CONTEXT/SURFACE are set by its native
 * class init, so on this host they stayed null; here they are set as on a device (handle 0). A frame swapped onto a
 * window surface goes to that window (an encoder's input surface: ShadowSurfaceEncoder) with the presentation time last
 * set on the surface (EGLExt, ShadowEGLExtTimes below). GLES20 draws nothing here.
 * Registered for all tests in robolectric.properties.
 */
@Implements(EGL14::class)
class ShadowEGL14Handles {
    companion object {
        /**
         * Generated handles start at 101, so they never equal 0 (the NO_ handles) or 1 (the
         * display).
         */
        private val next = AtomicLong(100)
        private val windows = Collections.synchronizedMap(WeakHashMap<EGLSurface, Any?>())
        internal val times = Collections.synchronizedMap(WeakHashMap<EGLSurface, Long>())

        /**
         * Builds an EGL object through its long-handle constructor by reflection; without a handle
         * argument each call gets a fresh number.
         */
        private fun <T> handle(type: Class<T>, handle: Long = next.incrementAndGet()): T =
            ReflectionHelpers.callConstructor(type, ClassParameter.from(Long::class.javaPrimitiveType, handle))

        @JvmStatic
        @Implementation
        fun _nativeClassInit() {
            EGL14.EGL_NO_DISPLAY = handle(EGLDisplay::class.java, 0)
            EGL14.EGL_NO_CONTEXT = handle(EGLContext::class.java, 0)
            EGL14.EGL_NO_SURFACE = handle(EGLSurface::class.java, 0)
        }

        @JvmStatic
        @Implementation
        fun eglGetDisplay(id: Int): EGLDisplay = handle(EGLDisplay::class.java, 1)

        @JvmStatic
        @Implementation
        fun eglInitialize(display: EGLDisplay, major: IntArray, majorOffset: Int, minor: IntArray, minorOffset: Int): Boolean {
            // Reports EGL version 1.4.
            major[majorOffset] = 1
            minor[minorOffset] = 4
            return true
        }

        @JvmStatic
        @Implementation
        fun eglChooseConfig(display: EGLDisplay, attribs: IntArray, attribsOffset: Int, configs: Array<EGLConfig?>, configsOffset: Int,
                            size: Int, num: IntArray, numOffset: Int): Boolean {
            // One config is returned whatever the attributes ask. With size 0, a count-only query,
            // the array is left alone but num still says 1.
            if (size > 0) configs[configsOffset] = handle(EGLConfig::class.java)
            num[numOffset] = 1
            return true
        }

        @JvmStatic
        @Implementation
        fun eglCreateContext(display: EGLDisplay, config: EGLConfig, share: EGLContext, attribs: IntArray, offset: Int): EGLContext =
            handle(EGLContext::class.java)

        /**
         * The window, null included, is kept per surface for eglSwapBuffers to pass on.
         */
        @JvmStatic
        @Implementation
        fun eglCreateWindowSurface(display: EGLDisplay, config: EGLConfig, win: Any?, attribs: IntArray, offset: Int): EGLSurface =
            handle(EGLSurface::class.java).also { windows[it] = win }

        @JvmStatic
        @Implementation
        fun eglMakeCurrent(display: EGLDisplay, draw: EGLSurface, read: EGLSurface, context: EGLContext): Boolean = true

        @JvmStatic
        @Implementation
        fun eglSwapBuffers(display: EGLDisplay, surface: EGLSurface): Boolean {
            // The time is kept in nanoseconds and passed on in microseconds: 33_366_666 ns becomes
            // 33_366 µs. A surface never given a time swaps at 0, and a time once set stays for
            // later swaps until replaced.
            ShadowSurfaceEncoder.swapped(windows[surface], (times[surface] ?: 0) / 1000)
            return true
        }
    }
}

/** EGLExt's presentation time (ns) for the next frame swapped onto a surface, kept for that swap. Registered beside ShadowEGL14Handles. */
@Implements(EGLExt::class)
class ShadowEGLExtTimes {
    companion object {
        @JvmStatic
        @Implementation
        fun eglPresentationTimeANDROID(display: EGLDisplay, surface: EGLSurface, time: Long): Boolean {
            // Overwrites any earlier time for the surface; a swap does not clear it.
            ShadowEGL14Handles.times[surface] = time
            return true
        }
    }
}
