package com.cytelix.core.utils

import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.blankj.utilcode.util.Utils as AppUtils
import com.cytelix.core.entity.VideoInfo
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * 音视频文件信息：时长、宽高、帧率、码率、声道、采样率与缩略图
 */
object VideoUitls {

    /**
     * 文件时长（微秒），取各轨道时长的最大值；读不到时为 0
     */
    @JvmStatic
    fun getDuration(path: String?): Long {
        var duration = 0L
        withExtractor(path) { extractor ->
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = maxOf(duration, format.getLong(MediaFormat.KEY_DURATION))
                }
            }
        }
        if (duration <= 0) {
            duration = withRetriever(path) {
                it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            }?.let { it * 1000 } ?: 0L
        }
        return duration
    }

    @JvmStatic
    fun getVideoInfo(path: String?): VideoInfo {
        val info = VideoInfo()
        withRetriever(path) {
            info.videoWidth = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: ""
            info.videoHeight = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: ""
            info.rotation = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ?: ""
            info.bitrate = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE) ?: ""
            info.duration = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: ""
        }
        val fps = getVideoFps(path)
        if (fps > 0) {
            info.fps = fps.toString()
        }
        return info
    }

    /**
     * 视频轨帧率，没有视频轨或没有帧率时为 0
     */
    @JvmStatic
    fun getVideoFps(path: String?): Int = trackInt(path, "video/", MediaFormat.KEY_FRAME_RATE)

    @JvmStatic
    fun getChannelCount(path: String?): Int = trackInt(path, "audio/", MediaFormat.KEY_CHANNEL_COUNT)

    @JvmStatic
    fun getSampleRate(path: String?): Int = trackInt(path, "audio/", MediaFormat.KEY_SAMPLE_RATE)

    /**
     * 码率（bit/s），读不到时为 0
     */
    @JvmStatic
    fun getVideoBitrate(path: String?): Long = withRetriever(path) {
        it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toLongOrNull()
    } ?: 0L

    /**
     * 字节数转为可读的大小，如 1536 -> "1.50KB"
     */
    @JvmStatic
    fun getSize(size: Long): String {
        val kb = 1024.0
        return when {
            size < kb -> "${size}B"
            size < kb * kb -> String.format(Locale.US, "%.2fKB", size / kb)
            size < kb * kb * kb -> String.format(Locale.US, "%.2fMB", size / kb / kb)
            else -> String.format(Locale.US, "%.2fGB", size / kb / kb / kb)
        }
    }

    /**
     * @param timeMs 取帧时间（毫秒），取该时间前最近的关键帧
     */
    @JvmStatic
    fun getVideoThumbnail(path: String?, timeMs: Long): Bitmap? = withRetriever(path) {
        it.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
    }

    /**
     * 在视频时长内平均取 count 帧，存为 jpg，返回文件路径；dir 为相对路径时放在应用 files 目录下
     */
    @JvmStatic
    fun getAverageVideoThumbnail(path: String?, dir: String, count: Int): List<String>? {
        if (count <= 0) return null
        val outDir = File(dir).let { if (it.isAbsolute) it else File(AppUtils.getApp().filesDir, dir) }
        outDir.mkdirs()
        return withRetriever(path) { retriever ->
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            val step = durationMs / count
            val paths = ArrayList<String>()
            for (i in 0 until count) {
                val bitmap = retriever.getFrameAtTime((step * i + step / 2) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    ?: continue
                val file = File(outDir, "frame_$i.jpg")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                bitmap.recycle()
                paths.add(file.absolutePath)
            }
            paths
        }
    }

    private fun trackInt(path: String?, mimePrefix: String, key: String): Int {
        var value = 0
        withExtractor(path) { extractor ->
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                if (format.getString(MediaFormat.KEY_MIME)?.startsWith(mimePrefix) == true) {
                    if (format.containsKey(key)) {
                        value = format.getInteger(key)
                    }
                    break
                }
            }
        }
        return value
    }

    private fun withExtractor(path: String?, block: (MediaExtractor) -> Unit) {
        if (path.isNullOrEmpty()) return
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)
            block(extractor)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            extractor.release()
        }
    }

    private fun <T> withRetriever(path: String?, block: (MediaMetadataRetriever) -> T?): T? {
        if (path.isNullOrEmpty()) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            block(retriever)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }
}
