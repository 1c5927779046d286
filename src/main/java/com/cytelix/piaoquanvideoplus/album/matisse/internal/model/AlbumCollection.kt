/*
 * Builds the album list on a new thread from one AlbumMediaLoader query over all images and
 * videos. It then posts a MatrixCursor to the callbacks on the main thread. onCreate must run
 * first; until then loadAlbums returns at once. onDestroy calls onAlbumReset and clears the
 * callbacks, so a post that arrives later reaches no one. Rows arrive newest first, so the first
 * uri seen in each group becomes that group's cover.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.model

import android.database.Cursor
import android.database.MatrixCursor
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.cytelix.piaoquanvideoplus.album.matisse.MimeType
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Album
import com.cytelix.piaoquanvideoplus.album.matisse.internal.loader.AlbumMediaLoader
import java.lang.ref.WeakReference

/**
 * Loads the album list off the main thread: the "all" album, the video album (when asked for) and one
 * row per media store bucket (columns bucket_id, bucket_display_name, uri, count; see Album.valueOf).
 */
class AlbumCollection {

    interface AlbumCallbacks {
        fun onAlbumLoad(cursor: Cursor?)
        fun onAlbumReset()
    }

    /**
     * A weak reference, so a pending load doesn't keep the activity alive; once it is gone,
     * loadAlbums does nothing.
     */
    private var mContext: WeakReference<FragmentActivity>? = null
    private var mCallbacks: AlbumCallbacks? = null
    private var mWithVideoAlbum = false

    /**
     * Kept for the caller only; nothing in this class reads it.
     */
    var currentSelection: Int = 0
        private set

    fun onCreate(activity: FragmentActivity, callbacks: AlbumCallbacks, withVideoAlbum: Boolean) {
        mContext = WeakReference(activity)
        mCallbacks = callbacks
        mWithVideoAlbum = withVideoAlbum
    }

    fun onDestroy() {
        mCallbacks?.onAlbumReset()
        mCallbacks = null
    }

    fun setStateCurrentSelection(currentSelection: Int) {
        this.currentSelection = currentSelection
    }

    fun loadAlbums() {
        val context = mContext?.get() ?: return
        Thread {
            // The column names match what Album.valueOf reads.
            val result = MatrixCursor(arrayOf(MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "uri", "count"))
            // Insertion order is kept, so bucket rows come in the order of each bucket's newest
            // item.
            val buckets = LinkedHashMap<String, Array<Any?>>()
            var all = 0L
            var allCover: String? = null
            var videos = 0L
            var videoCover: String? = null
            val types = MimeType.ofImage() + MimeType.ofVideo()
            val bucketCols = arrayOf(MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            AlbumMediaLoader.query(context, null, types)?.use { c ->
                val ids = bucketCols.map { c.getColumnIndex(it) }
                while (c.moveToNext()) {
                    val item = com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item.valueOf(c)
                    val uri = item.uri.toString()
                    all++
                    if (allCover == null) allCover = uri
                    if (item.isVideo) {
                        videos++
                        if (videoCover == null) videoCover = uri
                    }
                    val bucketId = if (ids[0] >= 0) c.getString(ids[0]) else null
                    if (bucketId != null) {
                        // A bucket's first row fixes its name and cover, and later rows only raise
                        // the count. For example, three items in bucket "B" give one row: "B", its
                        // name, the newest uri, 3.
                        val row = buckets.getOrPut(bucketId) { arrayOf(bucketId, if (ids[1] >= 0) c.getString(ids[1]) else "", uri, 0L) }
                        row[3] = (row[3] as Long) + 1
                    }
                }
            }
            // The all row always comes first, even with no items; an empty store gives ("-1", "",
            // null, 0). Then comes the optional video row, then the buckets.
            result.addRow(arrayOf<Any?>(Album.ALBUM_ID_ALL, "", allCover, all))
            if (mWithVideoAlbum) result.addRow(arrayOf<Any?>(Album.ALBUM_ID_VIDEO, "", videoCover, videos))
            buckets.values.forEach { result.addRow(it) }
            // The callbacks field is read when the post runs, so callbacks cleared by onDestroy
            // are not called.
            Handler(Looper.getMainLooper()).post { mCallbacks?.onAlbumLoad(result) }
        }.start()
    }
}
