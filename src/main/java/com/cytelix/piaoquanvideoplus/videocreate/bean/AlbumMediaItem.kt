/*
 * Represents a photo, GIF or video picked from the album, or built from a video file, as a media
 * entity for video creation. Its file path is resolved from the content uri on first read and
 * cached. Equality, hashing, parceling and copying all work on the same media fields: width,
 * height, duration, mime type, size and uri. copy also carries fitType. Parcel writing and reading
 * keep one fixed field order, led by a marker int.
 */
package com.cytelix.piaoquanvideoplus.videocreate.bean

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.album.matisse.MimeType
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.album.matisse.internal.utils.PathUtils
import java.io.File
import java.io.Serializable

class AlbumMediaItem : MediaItemEntity(), Parcelable, Serializable {

    /**
     * Set and read only through setTempoPath and getTempoPath. It is not part of equality,
     * parceling or copy.
     */
    private var mTempoPath: String? = null

    var mimeType: String? = null
    var size: Long = 0
    override val path: String
        get() {
            // A failed lookup, including a null result that fails the !! check, leaves the cache
            // empty, so the next read tries again.
            if (cachedPath.isEmpty()) {
                try {
                    cachedPath = PathUtils.getPath(App.get() as Context, uri)!!
                } catch (e: Throwable) {
                    e.printStackTrace()
                    cachedPath = ""
                }
            }
            return cachedPath
        }
    /**
     * The cover comes from converUri when it is non-null, and from the resolved path otherwise.
     */
    override val coverPath: String get() = converUri ?: path
    var uri: Uri? = null
    private var cachedPath: String = ""

    fun getTempoPath(): String? = mTempoPath

    fun setTempoPath(path: String) {
        mTempoPath = path
    }

    /**
     * Always 1 for this type.
     */
    override val itemType: Int
        get() = 1

    override fun isImage(): Boolean {
        // GIFs are excluded, so one mime type never counts as both image and GIF.
        return !isGif() && MimeType.isImage(this.mimeType)
    }

    override fun isGif(): Boolean {
        return MimeType.isGif(this.mimeType)
    }

    override fun isVideo(): Boolean {
        return MimeType.isVideo(this.mimeType)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so an instance of a subclass is never equal to this class.
        if (javaClass != other?.javaClass) return false

        other as AlbumMediaItem

        if (width != other.width) return false
        if (height != other.height) return false
        if (duration != other.duration) return false
        if (mimeType != other.mimeType) return false
        if (size != other.size) return false
        if (uri != other.uri) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same six fields that equals compares, so equal items give equal hashes.
        var result = width
        result = 31 * result + height
        result = 31 * result + duration.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + size.hashCode()
        result = 31 * result + (uri?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AlbumMediaItem(mimeType=$mimeType, size=$size, uri=$uri , duration=$duration)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The leading 1 is the marker that Creator checks. The fields that follow must stay in the
        // same order that createFromParcel reads them.
        parcel.writeInt(1)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeLong(duration)
        parcel.writeString(mimeType)
        parcel.writeLong(size)
        parcel.writeParcelable(uri, flags)
    }

    override fun copy(): MediaItemEntity {
        val copyInstance = AlbumMediaItem()
        copyInstance.width = width
        copyInstance.height = height
        copyInstance.duration = duration
        copyInstance.mimeType = mimeType
        copyInstance.size = size
        copyInstance.uri = uri
        copyInstance.fitType = fitType

        return copyInstance
    }

    class Creator : Parcelable.Creator<AlbumMediaItem> {
        /**
         * A marker of 0 yields null. Any other value yields a new item with the written media fields.
         */
        override fun createFromParcel(parcel: Parcel): AlbumMediaItem? {
            return if (parcel.readInt()==0)null else AlbumMediaItem().apply {
                width = parcel.readInt()
                height = parcel.readInt()
                duration = parcel.readLong()
                mimeType = parcel.readString()
                size = parcel.readLong()
                uri = parcel.readParcelable(Uri::class.java.classLoader)
            }
        }

        override fun newArray(size: Int): Array<AlbumMediaItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumMediaItem> = Creator()

        /**
         * Copies the album entry's size, type, duration and content uri into a new item.
         */
        fun fromItem(item: Item): AlbumMediaItem {
            return AlbumMediaItem().apply {
                width = item.width
                height = item.height
                uri = item.contentUri
                duration = item.duration
                size = item.size
                mimeType = item.mimeType
            }
        }

        /**
         * Width, height and duration are probed from the file itself. The uri is a file uri and
         * the mime type is the plain string "video", so isVideo depends on how MimeType treats
         * that string.
         */
        fun fromVideoPath(path: String): AlbumMediaItem {
            return AlbumMediaItem().apply {

                val videoInfo = VideoUitls.getVideoInfo(path)
                width = videoInfo.videoWidth.toInt()
                height = videoInfo.videoHeight.toInt()
                uri = Uri.fromFile(File(path))
                duration = videoInfo.duration.toLong()
                mimeType = "video"
            }
        }
    }
}
