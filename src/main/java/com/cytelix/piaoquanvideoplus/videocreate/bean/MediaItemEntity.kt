/*
 * Holds the shared state of a media item used in video creation: its size, duration, trim range,
 * scale and fit settings, volume and transcoding result. Subclasses supply the kind checks, path
 * and coverPath. The helpers here derive labels, an edit duration and a rotation-corrected size
 * from the file at path. accept fills in a missing width or height through getSize, then rejects
 * extreme aspect ratios with a toast posted to the main thread. Because getSize and
 * getMediaDuration read path, they only give real values once path names a readable local file.
 */
package com.cytelix.piaoquanvideoplus.videocreate.bean

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.utils.ExifInterfaceCompat
import com.cytelix.core.utils.Rotation
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.OssMaterial
import java.io.Serializable

abstract class MediaItemEntity : MultiItemEntity, Serializable {

    var width = 0

    var height = 0

    var duration: Long = 0

    abstract fun isImage(): Boolean

    abstract fun isGif(): Boolean

    fun isPicture() = isImage() || isGif()

    abstract fun isVideo(): Boolean

    /**
     * Set by getMediaDuration when a GIF lasts under 200, and never reset to false there.
     */
    var isShortestGif = false

    var startTime: Long = 0L

    /**
     * The trim end point; 0 means no end was set and duration is used instead.
     */
    var endTime: Long = 0L

    var converUri: String? = null

    var scaleType: OpenGLUtils.ScaleType = OpenGLUtils.ScaleType.CENTER_INSIDE

    var mAfterTranscodingPath: String? = null

    var mMaterialInfo: OssMaterial? = null

    fun setAfterTranscodingPath(path: String?) {
        this.mAfterTranscodingPath = path
    }

    /**
     * 展示在界面上的标签
     */
    fun getTypeDesc(): String {
        // Checking image first means an item that is both image and GIF is labelled as an image;
        // getReportDesc follows the same order.
        return when {
            isImage() -> {
                "图片"
            }
            isGif() -> {
                "GIF"
            }
            isVideo() -> {
                "视频"
            }
            else -> "素材"
        }
    }

    /**
     * 用於上報的標簽類型
     */
    fun getReportDesc(): String {
        return when {
            isImage() -> {
                "image"
            }
            isGif() -> {
                "gif"
            }
            isVideo() -> {
                "video"
            }
            else -> "other"
        }
    }

    /**
     * 获取用户编辑时可见的区间（不包含被剪切掉的部分）
     */
    fun getMediaDuration(videoIsCropDuration: Boolean = true, videoPoint: Boolean = false): Int {
        // A blank path returns 0 for every kind, before any kind check runs.
        if (path.isBlank()) {
            return 0
        }
        if (isImage()) {
            // Images get a fixed length: 1000 when videoPoint is set, otherwise 2000.
            return if (videoPoint) 1000 else 2000
        }
        if (isGif()) {
            // GIF lengths are raised to at least 200; for example, 120 sets isShortestGif and
            // returns 200, while 800 returns 800. With videoPoint set, the result is always 1000.
            val duration: Int = Utils.getGifDuration(path)
            if (duration < 200) {
                isShortestGif = true
            }
            return if (videoPoint) 1000 else Math.max(duration, 200)
        }
        return if (isVideo()) {
            // The cropped length uses endTime as the end when it is positive and duration
            // otherwise; for example, duration 10000, startTime 2000 and endTime 0 give 8000.
            if (videoIsCropDuration) {
                if (endTime > 0L) {
                    endTime
                } else {
                    duration
                } - startTime
            } else {
                // Without cropping, the full duration is returned whatever the trim points are,
                // narrowed to Int.
                duration
            }.toInt()
        } else {
            0
        }
    }

    /**
     * 获取素材宽高，已通过旋转矫正
     */
    fun getSize() = runCatching {
        // The 100x100 default is kept for items that are neither video nor picture, and getOrElse
        // returns it again when any step throws, for example when a metadata value is missing and
        // toInt fails.
        val size = intArrayOf(100, 100)
        if (isVideo()) {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(path)
            // 宽高数据的键表示
            val widthKey = MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
            val heightKey = MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
            val rotationKey = MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
            val width = mediaMetadataRetriever.extractMetadata(widthKey).toInt()
            val height = mediaMetadataRetriever.extractMetadata(heightKey).toInt()
            val rotation = Rotation.fromInt(mediaMetadataRetriever.extractMetadata(rotationKey).toInt())
            // For 90 or 270 degree rotation, width and height are swapped, so a 1920x1080 stream
            // tagged 90 reports 1080x1920.
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                size[0] = height
                size[1] = width
            } else {
                size[0] = width
                size[1] = height
            }
        } else if (isImage() || isGif()) {
            val option = BitmapFactory.Options()
            option.inJustDecodeBounds = true//inJustDecodeBounds的意思指定了Bitmap是否需要被真正加载到内存中
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
            // data is decoded.
            BitmapFactory.decodeFile(path, option)
            val rotation = Rotation.fromInt(ExifInterfaceCompat.getExifOrientation(path))
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                size[0] = option.outHeight
                size[1] = option.outWidth
            } else {
                size[0] = option.outWidth
                size[1] = option.outHeight
            }
        }
        Log.e("getSize", "type = ${getTypeDesc()} , saved width = $width , height = $height , real width = ${size[0]} , height = ${size[1]} , localPath = $path")
        size
    }.getOrElse { intArrayOf(100, 100) }

    /**
     * Local file read by getMediaDuration and getSize; a blank value makes getMediaDuration return
     * 0.
     */
    abstract val path: String

    abstract val coverPath: String


    var fitType: Int = FIT_TYPE_RECYCLER

    // 声音的大小
    var volume: Int = 100

    /**
     * Reads the file only when width or height is 0, and writes the result back so later calls
     * reuse the stored size.
     */
    fun accept(): Boolean {
        if (width == 0 || height == 0) {
            val size = getSize()
            width = size[0]
            height = size[1]
        }
        // Math.max(1, height) avoids dividing by zero; 1920x1080 gives about 1.78 and passes,
        // while 1080x3000 gives 0.36 and is rejected.
        val proportion = width / Math.max(1, height).toFloat()

        if (proportion > 4.2f || proportion < 0.4f) {
            // 在主线程提示不支持的比例
            Handler(Looper.getMainLooper()).post {
                ToastUtil.showToast("暂不支持该比例的素材")
            }
            return false
        }
        return true
    }

    abstract fun copy(): MediaItemEntity

    companion object {
        const val FIT_TYPE_AUTO = 1    //自适应

        const val FIT_TYPE_RECYCLER = 2   //铺满

        const val FIT_TYPE_END = 3   //从尾开始铺满，不再改变
    }


}
