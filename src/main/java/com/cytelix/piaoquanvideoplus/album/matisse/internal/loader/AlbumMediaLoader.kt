/*
 * Builds a selection over the external files table from the wanted media kinds, an optional bucket
 * and the excluded buckets, then runs it through the caller's ContentResolver. Each ? placeholder
 * is appended in step with its argument, so the two stay in the same order.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.loader

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import com.cytelix.piaoquanvideoplus.album.matisse.MimeType
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Album

/**
 * Queries the media store's files table for the images and/or videos of an album, newest first.
 * Albums named by addExcludeAlbumId are left out of every query.
 */
object AlbumMediaLoader {

    private val QUERY_URI = MediaStore.Files.getContentUri("external")
    val PROJECTION = arrayOf(
        MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.SIZE, "duration", MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    )
    /**
     * Held by the singleton for the life of the process, so an id added once filters every later
     * query.
     */
    private val excludeAlbumIds = mutableSetOf<String>()

    @JvmStatic
    fun addExcludeAlbumId(id: String) {
        excludeAlbumIds.add(id)
    }

    /** [types] picks the media kinds; a real bucket album narrows to its bucket. */
    @JvmStatic
    fun query(context: Context, album: Album?, types: Set<MimeType>): Cursor? {
        val args = mutableListOf<String>()
        val where = StringBuilder()
        val mediaTypes = mutableListOf<Int>()
        // Each kind is added once however many types share it: two video types add only
        // MEDIA_TYPE_VIDEO, while an image type and a video type give (media_type=? OR
        // media_type=?).
        if (types.any { MimeType.isImage(it.toString()) }) mediaTypes.add(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        if (types.any { MimeType.isVideo(it.toString()) }) mediaTypes.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        where.append("(").append(mediaTypes.joinToString(" OR ") { "${MediaStore.Files.FileColumns.MEDIA_TYPE}=?" }).append(")")
        mediaTypes.forEach { args.add(it.toString()) }
        where.append(" AND ${MediaStore.MediaColumns.SIZE}>0")
        // An album flagged isAll or isVideo adds no bucket filter; any other album narrows the
        // query to its own id.
        if (album != null && !album.isAll && !album.isVideo) {
            where.append(" AND bucket_id=?")
            args.add(album.id)
        }
        excludeAlbumIds.forEach {
            where.append(" AND bucket_id!=?")
            args.add(it)
        }
        return context.contentResolver.query(QUERY_URI, PROJECTION, where.toString(), args.toTypedArray(),
            MediaStore.MediaColumns.DATE_MODIFIED + " DESC")
    }
}
