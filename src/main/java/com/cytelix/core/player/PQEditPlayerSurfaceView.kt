/*
 * Provides a TextureView that owns a background render thread and hands the view's surface to it
 * once the surface exists. The thread starts in the constructor, stops on detach from the window
 * and starts again on reattach. When the surface becomes available, the view records its size,
 * wraps the SurfaceTexture in a Surface and posts SURFACE_CREATE to a handler on the render
 * thread's looper. The top-level constants are message codes for handlers such as the global
 * player handler.
 */
package com.cytelix.core.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

 const val DRAW_SPEED = 0
const val DRAW_SKIP = 1
const val DRAW_MUSIC = 2
const val DRAW_IMAGES = 3
 const val NEXT_IMAGE = 4
 const val VIDEO_RENDERER_CHECK_COMPLETE = 5
const val NEXT_CARD_POINT_VIDEO = 6

 const val SURFACE_CREATE = 7
 const val START = 10
const val RELEASE = 11


 const val CHECK_RENDERER_CONPLETED = 3
 const val  IMAGE = 1
 const val VIDEO = 2
 const val PLAY_CHECK = 9
class PQEditPlayerSurfaceView(context: Context?, attrs: AttributeSet?) :
    TextureView(context!!, attrs) {
    var TAG = PQEditPlayerSurfaceView::class.java.simpleName
    private var textSurface: Surface? = null
    var textureSurfaceTexture: SurfaceTexture? = null


    /**
     * Sixteen floats, the size of a 4x4 matrix.
     */
    private var offsetMatrix: FloatArray? = FloatArray(16)
    private val mMatLock = Object()
    private val viewHandler = PlayerViewHandler()

    /**
     * Clips keyed by source kind; the global handler reads the GLOBAL_AUDIO entry as a list whose
     * first element is a MediaClipItem.
     */
    var mSource: HashMap<SourceType, Any>? = null
    private var mRenderThread: HandlerThread? = null
    private var mRenderHandler: Handler? = null
    private var videoWidth = 0
    private var videoHeight = 0
    var mAudioPlayer: AudioPlayer? = null
    private var card_point_width = 0
    private var card_point_height = 0


    init {
        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                videoWidth = width
                videoHeight = height
                textureSurfaceTexture = surface
                textSurface = Surface(textureSurfaceTexture)
                // The handler is built here, not in init, so it is only created once a surface
                // exists, and it relies on the render thread already being started.
                mRenderHandler = Handler(mRenderThread!!.looper)
                mRenderHandler!!.sendEmptyMessage(SURFACE_CREATE)
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                TODO("Not yet implemented")
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

        }
        // Started in the constructor so the looper exists before the surface can become available.
        mRenderThread = HandlerThread("RenderThread")
        mRenderThread!!.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A detach nulls the thread, so a later reattach must create and start a new one.
        if (mRenderThread == null) {
            mRenderThread = HandlerThread("RenderThread")
            mRenderThread!!.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // quitSafely lets messages already due run before the looper stops.
        mRenderThread?.quitSafely()
        mRenderThread = null
    }
}
