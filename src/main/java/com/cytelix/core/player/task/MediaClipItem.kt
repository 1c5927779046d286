/*
 * Describes one media clip by its type, file path, time range and saved dimensions, and can read
 * the real display size from the file. equals and hashCode compare only part of the fields.
 * getSize opens the file through MediaMetadataRetriever for video types or BitmapFactory for
 * images and GIFs, and swaps width and height when the file is rotated.
 */
package com.cytelix.core.player.task

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.util.Log
import com.cytelix.core.player.MediaType
import com.cytelix.core.utils.ExifInterfaceCompat
import com.cytelix.core.utils.Rotation

data class MediaClipItem(
    var mediaType: MediaType? = MediaType.VIDEO,
    var path: String?,
    var startTime: Long,
    var endTime: Long,
    var perPts: Long = 0,
    var width: Int = 0,
    var height: Int = 0,
    var duration: Long? = Long.MAX_VALUE
) {

    // 判断是否是 video
    fun isVideo() = mediaType == MediaType.VIDEO || mediaType == MediaType.CARD_POINT_VIDEO

    // 判断是否是 image
    fun isImage() = mediaType == MediaType.IMAGE


    // 判断是否是 GIF
    fun isGif() = mediaType == MediaType.GIF

    // 判断是否是音频
    fun isAudio() = mediaType == MediaType.AUDIO

    //  判断是否是音视频
    fun isAVMedia() = mediaType == MediaType.AV

    /**
     * perPts and duration are left out, so two clips that differ only in those fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is MediaClipItem
                && mediaType == other.mediaType
                && path == other.path
                && startTime == other.startTime
                && endTime == other.endTime
                && width == other.width
                && height == other.height
    }

    /**
     * Uses the same six fields as equals, which keeps equal clips at equal hash codes.
     */
    override fun hashCode(): Int {
        var result = mediaType?.hashCode() ?: 0
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }

    /**
     * Any exception inside runCatching gives the 100 by 100 fallback instead of failing. That
     * covers a bad path, a missing metadata key hitting !!, or a non-numeric toInt.
     */
    fun getSize(): IntArray = runCatching {
        // Both entries start at 100, so audio and AV clips, which match neither branch, also
        // return 100 by 100.
        val size = IntArray(2) { 100 }
        if (isVideo()) {
            MediaMetadataRetriever().run {
                setDataSource(path)
                val realWidth = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
                val realHeight = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()
                val rotationStr = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                val rotation = Rotation.fromInt(rotationStr!!.toInt())
                // Width and height are swapped so the size matches the displayed orientation. For
                // example, a 1920x1080 video with rotation 90 returns [1080, 1920].
                if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                    size[0] = realHeight
                    size[1] = realWidth
                } else {
                    size[0] = realWidth
                    size[1] = realHeight
                }
            }
        } else if (isImage() || isGif()) {
            BitmapFactory.Options().run {
                // With this flag set, decodeFile reads only the dimensions into outWidth and
                // outHeight and does not allocate pixels.
                inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, this)
                // The EXIF orientation drives the swap here, in the same way the rotation metadata
                // does for video.
                val rotation = Rotation.fromInt(ExifInterfaceCompat.getExifOrientation(path))
                if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                    size[0] = outHeight
                    size[1] = outWidth
                } else {
                    size[0] = outWidth
                    size[1] = outHeight
                }
            }
        }
        Log.e(
            "getSize",
            "type = $path , saved width = $width , height = $height , real width = ${size[0]} , height = ${size[1]} }"
        )
        size
    }.getOrNull() ?: IntArray(2) { 100 }

    override fun toString(): String {
        return "MediaClipItem(mediaType=$mediaType, path=$path, startTime=$startTime, endTime=$endTime, perPts=$perPts, width=$width, height=$height)"
    }
}
