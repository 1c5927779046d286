/*
 * Runs a GLSurfaceView's renderer on a daemon thread of its own. The view-facing methods
 * (setRenderMode, requestRender, queueEvent, onPause, onResume) only change GlThread fields under
 * its lock and wake the thread through change. The thread loops in next, which takes a queued
 * event first; otherwise it decides from the view's current state whether a frame is due. It then
 * runs the chosen Runnable outside the lock, and frame brings the renderer's surface state
 * (created, width, height) up to date before drawing.
 */
package com.cytelix.piaoquanvideoplus

import android.opengl.GLSurfaceView
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSurfaceView

/**
 * Stands in for GLSurfaceView's GL thread (in place of Robolectric's ShadowGLSurfaceView, under which no surface ever
 * comes, so a renderer is never called). setRenderer starts one GL thread for the view. While the view has its surface
 * (attached to a window, shown, laid out with a size) the thread calls the renderer's onSurfaceCreated, then
 * onSurfaceChanged with the view's size (again when the size changes or the surface comes back), then onDrawFrame:
 * every [FRAME_MS] in RENDERMODE_CONTINUOUSLY, after each requestRender in RENDERMODE_WHEN_DIRTY. queueEvent runs its
 * runnable on that thread. onPause stops drawing and onResume starts it again; as on a device the surface is made anew
 * then, and the EGL context too (onSurfaceCreated again) unless it is kept on pause. Detaching from the window ends the
 * thread and waits for it; attaching again starts a new one. This host has no GL10 or EGLConfig (the renderer gets
 * null for them) and GLES20 draws nothing. A thread whose test is over (the application replaced) ends by itself.
 * Registered for all tests in robolectric.properties.
 */
@Implements(GLSurfaceView::class)
class ShadowGLSurfaceView : ShadowSurfaceView() {
    @RealObject
    private lateinit var view: GLSurfaceView

    @Volatile
    private var renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
    private var renderer: GLSurfaceView.Renderer? = null
    /**
     * Null before setRenderer and between a detach and the next attach; calls made then are
     * dropped.
     */
    private var thread: GlThread? = null

    @Implementation
    protected fun setRenderer(renderer: GLSurfaceView.Renderer) {
        // One renderer per view; a second call throws IllegalStateException.
        check(this.renderer == null) { "setRenderer has already been called for this instance." }
        this.renderer = renderer
        // Starts at once, attached or not; next waits while the view is not attached.
        thread = GlThread(renderer).apply { start() }
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // A fresh thread starts with created false, so after re-attaching the renderer
                // gets onSurfaceCreated again.
                if (thread == null) thread = GlThread(renderer).apply { start() }
            }

            override fun onViewDetachedFromWindow(v: View) {
                // end joins, so once detach returns the renderer is no longer running (unless
                // detach ran on the GL thread itself).
                thread?.end()
                thread = null
            }
        })
    }

    @Implementation
    protected fun setRenderMode(mode: Int) {
        renderMode = mode
        // An empty change only wakes the thread, so a switch to continuous mode takes effect now
        // rather than after the current wait.
        thread?.change { }
    }

    @Implementation
    protected fun getRenderMode(): Int = renderMode

    @Implementation
    protected fun requestRender() {
        thread?.change { requested = true }
    }

    @Implementation
    protected fun queueEvent(event: Runnable) {
        thread?.change { events.add(event) }
    }

    @Implementation
    protected fun onPause() {
        // lost makes next drop created unless the context is preserved. While paused, next also
        // clears width, so resuming brings onSurfaceChanged again.
        thread?.change { paused = true; lost = true }
    }

    @Implementation
    protected fun onResume() {
        // requested forces a frame as soon as the surface is usable again, even in
        // RENDERMODE_WHEN_DIRTY.
        thread?.change { paused = false; requested = true }
    }

    private inner class GlThread(private val renderer: GLSurfaceView.Renderer) : Thread("GLThread ${view.javaClass.simpleName}") {
        /**
         * The application when the thread started; once a later test replaces it, next returns
         * null and the thread ends.
         */
        private val app = RuntimeEnvironment.getApplication()
        private val lock = Object()

        // set from any thread under lock
        val events = ArrayDeque<Runnable>()
        /**
         * Starts true, so the first frame is drawn in either render mode.
         */
        var requested = true
        var paused = false
        var lost = false
        private var exit = false

        // the renderer's surface as this thread last told it
        private var created = false
        private var width = 0
        private var height = 0
        /**
         * Time of the last drawn frame, used for continuous pacing.
         */
        private var last = 0L

        init {
            isDaemon = true
        }

        /**
         * Every outside change runs under the lock and is followed by notifyAll, so a thread
         * waiting in next sees it at once.
         */
        fun change(what: GlThread.() -> Unit) = synchronized(lock) {
            what()
            lock.notifyAll()
        }

        fun end() {
            change { exit = true }
            // A thread ending itself, from a renderer call or a queued event, cannot join itself;
            // it only sets exit and returns at the next loop.
            if (currentThread() !== this) join()
        }

        override fun run() {
            // next runs under the lock and the chosen Runnable outside it, so events and renderer
            // calls never hold up the view's methods; a null from next ends run.
            while (true) (synchronized(lock) { next() } ?: return).run()
        }

        /** Waits for an event or a frame due; null when the thread ends. */
        private fun next(): Runnable? {
            while (!exit && RuntimeEnvironment.application === app) {
                // Queued events run before any frame, even while paused or detached.
                events.removeFirstOrNull()?.let { return it }
                if (lost) {
                    lost = false
                    // Clearing created makes the next frame call onSurfaceCreated again.
                    if (!view.preserveEGLContextOnPause) created = false
                }
                if (paused || !view.isAttachedToWindow || !view.isShown || view.width == 0 || view.height == 0) {
                    // Zero width forces onSurfaceChanged when the surface comes back, even at the
                    // same size.
                    width = 0
                } else if (!created || view.width != width || view.height != height || requested ||
                    renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY && System.currentTimeMillis() >= last + FRAME_MS) {
                    // Cleared before the frame runs, so a requestRender made during onDrawFrame
                    // asks for one more frame.
                    requested = false
                    return Runnable { frame() }
                }
                // Waits at most one frame time, then checks again. Size, visibility and attachment
                // change without notifying this lock, so this polling is what notices them.
                lock.wait(FRAME_MS)
            }
            return null
        }

        private fun frame() {
            if (!created) {
                created = true
                // Width 0 makes the check below call onSurfaceChanged right after every
                // onSurfaceCreated.
                width = 0
                renderer.onSurfaceCreated(null, null)
            }
            val (w, h) = view.width to view.height
            if (w != width || h != height) {
                width = w
                height = h
                renderer.onSurfaceChanged(null, w, h)
            }
            renderer.onDrawFrame(null)
            // Taken after drawing, so a slow onDrawFrame stretches the interval instead of
            // queueing frames.
            last = System.currentTimeMillis()
        }
    }

    companion object {
        /** 25 frames a second, as the app's own players pace their frames */
        const val FRAME_MS = 40L
    }
}
