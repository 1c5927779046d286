/*
 * Holds one row of AlbumCollection's album cursor: an id, a cover uri and an item count. The id is
 * either a media store bucket id or one of the two fixed ids below. valueOf reads the columns
 * AlbumCollection writes. AlbumMediaLoader checks isAll and isVideo to decide whether to narrow
 * its query to a bucket.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.entity

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

/**
 * A bucket of the media store (or the "all" album), as listed by AlbumCollection.
 */
class Album(
    val id: String,
    @get:JvmName("coverUriValue") @set:JvmName("coverUriValue") var coverUri: Uri?,
    private val displayName: String,
    @get:JvmName("countValue") @set:JvmName("countValue") var count: Long
) {
    /** The video album the create screens add in front of the buckets. */
    var isVideo: Boolean = false

    /**
     * The fixed "-1" id marks the album that counts every item.
     */
    val isAll: Boolean get() = ALBUM_ID_ALL == id

    fun getCoverUri(): Uri? = coverUri

    fun getCount(): Long = count

    /**
     * The two fixed albums get constant labels. Only bucket rows show the stored display name,
     * which valueOf turns into an empty string when it is null.
     */
    fun getDisplayName(context: Context): String = if (isAll) "所有照片" else if (isVideo) "视频" else displayName

    override fun toString(): String = "Album(id=$id, name=$displayName, count=$count)"

    companion object {
        const val ALBUM_ID_ALL = "-1"
        const val ALBUM_ID_VIDEO = "-2"

        @JvmStatic
        fun valueOf(cursor: Cursor): Album {
            // The "uri" cell is null when a group has no cover, for example the all album of an
            // empty store, so parsing is skipped.
            val uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"))
            return Album(
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)),
                uri?.let { Uri.parse(it) },
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) ?: "",
                cursor.getLong(cursor.getColumnIndexOrThrow("count"))
            ).apply { isVideo = id == ALBUM_ID_VIDEO }
        }

        /** Buckets the create screens leave out (the app's own caches). */
        @JvmStatic
        fun isIgnoreAlbum(name: String?): Boolean = name != null && name.startsWith(".")
    }
}
