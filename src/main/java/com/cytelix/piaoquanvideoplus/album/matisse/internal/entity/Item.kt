package com.cytelix.piaoquanvideoplus.album.matisse.internal.entity

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import com.cytelix.piaoquanvideoplus.album.matisse.MimeType

/**
 * One image or video row of the MediaStore files table.
 */
class Item(
    val id: Long,
    val mimeType: String?,
    val size: Long,
    val duration: Long,
    val width: Int,
    val height: Int
) : Parcelable {

    val uri: Uri = ContentUris.withAppendedId(
        when {
            isImage -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            isVideo -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Files.getContentUri("external")
        }, id
    )

    val contentUri: Uri get() = uri

    val isImage: Boolean get() = MimeType.isImage(mimeType)
    val isVideo: Boolean get() = MimeType.isVideo(mimeType)
    val isGif: Boolean get() = MimeType.isGif(mimeType)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id); dest.writeString(mimeType); dest.writeLong(size); dest.writeLong(duration)
        dest.writeInt(width); dest.writeInt(height)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = other is Item && other.id == id && other.mimeType == mimeType

    override fun hashCode(): Int = id.hashCode() * 31 + (mimeType?.hashCode() ?: 0)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Item> {
            override fun createFromParcel(p: Parcel) =
                Item(p.readLong(), p.readString(), p.readLong(), p.readLong(), p.readInt(), p.readInt())

            override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
        }

        /** Reads the row the cursor stands on (columns of AlbumMediaLoader's projection). */
        @JvmStatic
        fun valueOf(cursor: Cursor): Item {
            fun long(col: String) = cursor.getColumnIndex(col).let { if (it < 0 || cursor.isNull(it)) 0L else cursor.getLong(it) }
            return Item(
                long(MediaStore.Files.FileColumns._ID),
                cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE).let { if (it < 0) null else cursor.getString(it) },
                long(MediaStore.MediaColumns.SIZE),
                long("duration"),
                long(MediaStore.MediaColumns.WIDTH).toInt(),
                long(MediaStore.MediaColumns.HEIGHT).toInt()
            )
        }
    }
}
