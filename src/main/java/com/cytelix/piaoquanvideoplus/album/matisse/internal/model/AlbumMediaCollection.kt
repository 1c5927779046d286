/*
 * Runs one AlbumMediaLoader query per load on a new thread and posts the cursor back to the main
 * thread. onCreate must come before load, which otherwise returns without querying. onDestroy
 * calls the reset callback and drops the callbacks.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.model

import android.database.Cursor
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.cytelix.piaoquanvideoplus.album.matisse.MimeType
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Album
import com.cytelix.piaoquanvideoplus.album.matisse.internal.loader.AlbumMediaLoader
import java.lang.ref.WeakReference

/**
 * Loads the media of one album off the main thread and hands the cursor back on the main thread.
 */
class AlbumMediaCollection {

    interface AlbumMediaCallbacks {
        fun onAlbumMediaLoad(cursor: Cursor)
        fun onAlbumMediaReset()
    }

    private var mContext: WeakReference<FragmentActivity>? = null
    private var mCallbacks: AlbumMediaCallbacks? = null

    fun onCreate(context: FragmentActivity?, callbacks: AlbumMediaCallbacks) {
        mContext = WeakReference(context)
        mCallbacks = callbacks
    }

    fun onDestroy() {
        mCallbacks?.onAlbumMediaReset()
        mCallbacks = null
    }

    /** The create screens show images and videos; the video album shows only videos. */
    fun loadFromVideoCreate(album: Album) {
        // For example, the video album gets ofVideo, while the all album or a bucket gets both
        // sets.
        load(album, if (album.isVideo) MimeType.ofVideo() else MimeType.ofImage() + MimeType.ofVideo())
    }

    fun load(album: Album?, types: Set<MimeType>) {
        val context = mContext?.get() ?: return
        // The callbacks are captured at start, and the result is delivered only if the same
        // callbacks are still set when it arrives. After onDestroy or a new onCreate, the stale
        // cursor is closed instead.
        val callbacks = mCallbacks
        Thread {
            // A null cursor ends the load quietly, with no callback.
            val cursor = AlbumMediaLoader.query(context, album, types) ?: return@Thread
            Handler(Looper.getMainLooper()).post {
                if (mCallbacks === callbacks) callbacks?.onAlbumMediaLoad(cursor) else cursor.close()
            }
        }.start()
    }
}
