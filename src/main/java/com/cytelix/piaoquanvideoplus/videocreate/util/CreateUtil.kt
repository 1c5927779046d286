/*
 * Stateless helpers for the video-creation flow, mostly working over lists of CreatePart. The
 * duration helpers combine each part's voice duration, estimated from its text, with its media
 * duration. They return -1 while synthesized voice is still pending, and the list total rounds
 * each part to whole seconds. The readiness checks walk the parts in order and stop at the first
 * one that blocks output, either returning a message or showing a toast. The canvas helpers derive
 * an aspect ratio from a part's first media item and write even output dimensions onto
 * CreateGlobalInfo. The rest save videos, frames and video cover images to storage.
 */
package com.cytelix.piaoquanvideoplus.videocreate.util

import android.content.ContentValues
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.os.Environment
import android.provider.MediaStore

import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.jni.YuvJni
import com.cytelix.core.utils.ExifInterfaceCompat
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Rotation
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.SentenceText
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Formatter
import java.util.Locale
import java.util.UUID

import kotlin.concurrent.thread
import kotlin.math.max
import java.lang.Math.rint

object CreateUtil {

    /**
     * 计算草稿的时长
     *
     * @param createParts 草稿
     * @param isCoerce 是否强制计算
     */
    fun calculatePartsDuration(createParts: List<CreatePart>, isCoerce: Boolean = false): Int {
        var totalDuration = 0
        createParts.forEach { part ->
            val partDuration = estimatePartDuration(part, isCoerce)
            // Parts that return -1 (voice still being synthesized) or 0 are left out of the total
            // rather than stopping the sum.
            if (partDuration > 0) {
                // Rounds each part to whole seconds with Math.rint, which rounds halves to even.
                // For example, 2499 ms and 2500 ms both become 2000, while 3500 ms becomes 4000.
                totalDuration += (rint(partDuration.toDouble()/ 1000)).toInt() * 1000
            }
        }
        LogUtils.d("草稿段落：", "真实时长：${totalDuration}")
        return totalDuration
    }

    /**
     * 计算单个段落时长（当前段落）
     *
     * @param createPart 段落
     * @param isCoerce 是否强制计算
     */
    fun estimatePartDuration(createPart: CreatePart, isCoerce: Boolean = false): Int {
        // Unless isCoerce is set, a part whose voiceSource is 1 and whose sentence voice is
        // unfinished reports -1, so callers can tell "pending" apart from a real duration.
        if(!isCoerce && createPart.voiceSource == 1 && !createPart.sentenceVoiceCompleted) {
            LogUtils.d("时长：", "calculatePartDuration voiceDuration$0 createPart.getMediaTotalDuration()${createPart.mediaTotalDuration} ")

            return -1//正在语音合成，尚未完成
        }
        var voiceDuration = createPart.textVoiceDuration//字数计算的语音时长
        // A voice that is present but shorter than a second counts as 1000 ms, e.g. 400 becomes
        // 1000, while 0 stays 0.
        if(voiceDuration in 1..999) voiceDuration = 1000//单段小于1s为1s
        // A part holding only one sentence with neither text nor a voice file adds no voice time,
        // so only its media duration counts.
        if (createPart.sentenceTexts.size == 1 && createPart.sentenceTexts[0].text.isEmpty() && createPart.sentenceTexts[0].voicePath.isEmpty()) {
            voiceDuration = 0
        }
        LogUtils.d("时长：", "calculatePartDuration voiceDuration$voiceDuration createPart.getMediaTotalDuration()${createPart.mediaTotalDuration} ")

        // The part lasts as long as the longer of voice and media, e.g. voice 3000 with media 5000
        // gives 5000.
        return max(voiceDuration, createPart.mediaTotalDuration)
    }

    /**
     * 计算单个段落时长（当前段落）
     *
     * @param createPart 段落
     */
    fun calculatePartDuration(createPart: CreatePart): Int {
        // Reports -1 in more cases than estimatePartDuration: also when voiceSource is 0 and
        // non-blank original text has unfinished voice. It has no coerce option, no 1 s minimum
        // and no empty-sentence rule.
        if(createPart.voiceSource == 1 && !createPart.sentenceVoiceCompleted || (createPart.voiceSource == 0 && createPart.originalText.isNotBlank() && !createPart.sentenceVoiceCompleted)) {
            LogUtils.d("时长：", "calculatePartDuration voiceDuration$0 createPart.getMediaTotalDuration()${createPart.mediaTotalDuration} ")

            return -1//正在语音合成，尚未完成
        }

        val voiceDuration = createPart.textVoiceDuration//字数计算的语音时长
        return max(voiceDuration, createPart.mediaTotalDuration)
    }

    /**
     * 计算语音真实时长
     *
     * @return 真实时间（ms）
     */
    fun getSentenceRealDuration(createPart: CreatePart, sentenceText: SentenceText): Int {
        return sentenceText.voiceDuration
    }

    /**
     * 计算素材真实时长
     *
     * @param createPart 段落
     * @return 真实时间（ms）
     */
    fun getMediaRealDuration(createPart: CreatePart, mediaItemEntity: MediaItemEntity): Int {
        val textVoiceDuration = createPart.textVoiceDuration
        val mediaTotalDuration = createPart.mediaTotalDuration
        // When the voice outlasts all the media together, every item is stretched by the same
        // factor. For example, voice 6000 with media total 4000 turns a 2000 ms item into 3000;
        // otherwise the item keeps its own duration.
        return if(textVoiceDuration > mediaTotalDuration) {
            (mediaItemEntity.getMediaDuration() * (textVoiceDuration / mediaTotalDuration.toFloat())).toInt()
        }else mediaItemEntity.getMediaDuration()
    }

    //时间格式化
    fun stringForTime(timeMs: Int): String {
        // Values that are zero or below, or a full day or more, are shown as "00:00".
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00"
        }
        val totalSeconds: Int = timeMs / 1000
        val seconds: Int = totalSeconds % 60
        // Minutes are not folded into hours, so 3725000 ms gives "62:05".
        val minutes: Int = totalSeconds / 60
        return Formatter(StringBuilder(), Locale.getDefault())
            .format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * 是否有待生成的语音文件
     *
     * @return  有待生成的返回提示文字，都已生成返回空字符串
     */
    fun checkAllMediasAvailable(createParts: List<CreatePart>): String {
        // Only parts with voiceSource 1 or subtitleSource 0 are checked. The first with non-blank
        // text and unfinished voice yields a message naming its 1-based position; an empty string
        // means nothing is pending.
        createParts.forEachIndexed { index, createPart ->
            if(createPart.voiceSource == 1 || createPart.subtitleSource == 0) {
                if(createPart.originalText.isNotBlank() && !createPart.sentenceVoiceCompleted) {
                    return "第${index + 1}段文字正在计算中"
                }
            }
        }
        return ""
    }

    /**
     * 保存视频到相册
     */
    fun saveVideoToAlbum(path: String, success: ((path: String) -> Unit)? = null) {
        // The copy runs on a new background thread, so success is invoked on that thread, not on
        // the caller's.
        thread {
            val file = Environment.getExternalStorageDirectory()
            val saveRootPath = file.absolutePath + File.separator + "DCIM/Camera"
            val saveDirFile = File(saveRootPath)
            if (!saveDirFile.exists()) saveDirFile.mkdirs()
            // The file is named after the current time in milliseconds and placed under
            // DCIM/Camera on external storage, and the album is then refreshed for that new path.
            val targetFile: String = saveRootPath + File.separator + System.currentTimeMillis() + ".mp4"
            FileUtils.copy(path,targetFile).length
            Utils.refreshAlbum(App.get(),targetFile)
            success?.invoke(targetFile)
        }
    }

    /**
     * 保存视频到相册
     */
    fun saveVideoToAlbum(context: Context, path: String, success: (path: String) -> Unit) {
        // Runs on the caller's thread and copies nothing: it only inserts a MediaStore row
        // describing the file at its existing path, and success receives that original path.
        val resolver = context.contentResolver
        val videoFile = File(path)
        val values: ContentValues = getVideoContentValues(context, videoFile, System.currentTimeMillis())
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        success.invoke(path)
    }

    /**
     * 创建保存视频的信息
     */
    fun getVideoContentValues(
        paramContext: Context,
        paramFile: File,
        paramLong: Long
    ): ContentValues {
        // One timestamp fills the taken, modified and added dates, and the MIME type is always
        // "video/3gp" whatever the file holds. The size is read from the file when this runs.
        val values = ContentValues()
        values.put(MediaStore.Video.VideoColumns.TITLE, paramFile.name)
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, paramFile.name)
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/3gp")
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, paramLong)
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, paramLong)
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, paramLong)
        values.put(MediaStore.Video.VideoColumns.DATA, paramFile.absolutePath)
        values.put(MediaStore.Video.VideoColumns.SIZE, paramFile.length())
        return values
    }

    /**
     * 为视频封面截一张首帧作为封面
     */
    fun setMediaConverImage(createParts: List<CreatePart>?) {
        // A null list does nothing and non-video entities are left as they are. For each video, a
        // thumbnail is saved under a new UUID-named .png in the muxer output dir. converUri is set
        // only when both the thumbnail and the save succeed. All of this runs synchronously on the
        // calling thread.
        createParts?.forEach { createPart ->
            createPart.mediaItemEntities.forEach { entity ->
                if (entity.isVideo()) { //是视频
                    val outputPath = FileUtils.getCreateVideoMuxerOutputDir() + "/" + UUID.randomUUID().toString() + ".png"
                    if (FileUtils.deleteOldFileAndCreateFile(outputPath)) {
                        val bitmap = VideoUitls.getVideoThumbnail(entity.path, 1)
                        bitmap?.let {
                            val outputFile = File(outputPath)
                            val filePath = FileUtils.saveBitmap(bitmap, outputFile)
                            filePath?.let { path ->

                                LogUtils.d(LogUtils.TAG, "保存的封面图:$path")
                                entity.converUri = path
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     *        处理最终的文字稿
     **/
    fun translateText2PlainText(createPart: CreatePart):String{
        val fullTranslateText = StringBuilder()
        // Joins the non-blank texts with newlines. A newline follows every kept text except one at
        // the last index, so ["a","b",""] gives "a\nb\n" with a trailing newline.
        createPart.recordVoiceTranslateTexts.forEachIndexed { index, recordVoiceTranslateText ->
            if (recordVoiceTranslateText.text.isNotBlank()) {
                fullTranslateText.append(recordVoiceTranslateText.text)
                if (index != createPart.recordVoiceTranslateTexts.lastIndex) {
                    fullTranslateText.append("\n")
                }
            }
        }
        return fullTranslateText.toString()
    }


    /**
     * Fits the largest rectangle of the given width/height ratio inside maxWidth x maxHeight.
     * fullWidth first holds the height at full width. For example, a 1000x1000 box with ratio 2
     * gives [1000, 500], and a 1080x1920 box with ratio 0.5625 gets height 1920, which is not
     * below 1920, so it becomes [1080, 1920].
     */
    fun calculateWidthAndHeight(maxWidth: Int, maxHeight: Int, widthHeightRatio: Float): Array<Int> {
        var fullWidth = maxWidth / widthHeightRatio
        return if (fullWidth < maxHeight) {//全宽
            arrayOf(maxWidth, fullWidth.toInt())
        } else {//全高
            fullWidth = maxHeight * widthHeightRatio
            arrayOf(fullWidth.toInt(), maxHeight)
        }

    }

    fun setCanvasToDefault(
        createGlobalInfo:CreateGlobalInfo,
        createParts:List<CreatePart>
    ) {
        // 1 为自适应画布
        createGlobalInfo.canvasType = 1
        // If no part has media this is null, and the ratio falls back to 1.
        val full = createParts.firstOrNull { it.mediaItemEntities.isNotEmpty() }
        val widthHeightRatio = getWidthHeightRatioByCanvasType(full, 1)
        var width: Int
        var height: Int
        // The shorter side is set to 1080 and the other is derived from the ratio, both rounded
        // down to even values. Ratio 16/9 gives 1920x1080, ratio 9/16 gives 1080x1920, and ratio
        // 0.4 gives 1080x2700.
        if (widthHeightRatio > 1.0f) {
            height = 1080
            width = (height * widthHeightRatio).toInt()
            width = width / 2 * 2
            height = height / 2 * 2
        } else {
            width = 1080
            height = (width / widthHeightRatio).toInt()
            width = width / 2 * 2
            height = height / 2 * 2
        }

        createGlobalInfo.widthHeightRatio = widthHeightRatio
        createGlobalInfo.outputHeight = height
        createGlobalInfo.outputWidth = width
    }

    /**
     * 获取背景区域宽高比，@see [CreateGlobalInfo.getWidthHeightRatio]
     *
     * widthHeightRatio = createPart.getCurrentMediaItem().width / createPart.getCurrentMediaItem().height
     *
     * 如果是自适应，widthHeightRatio = firstMedia.width / firstMedia.height （默认取第一个可用的媒体素材）
     */
    fun getWidthHeightRatioByCanvasType(
        firstCreatePart:CreatePart?,
        canvasType: Int
    ): Float {
        // Type 2 is 9:16 and type 4 is 16:9. Type 1 comes from the first media item; any other
        // type, or type 1 without media, returns 1.
        when (canvasType) {
            2 -> {
                return 9 / 16F
            }
            4 -> {
                return 16 / 9F
            }
            1 -> {
                if(firstCreatePart?.mediaItemEntities?.isNotEmpty() == true) {
                    val entity = firstCreatePart.mediaItemEntities[0]
                    // Missing dimensions are filled from getSize() and written back, so this call
                    // changes the entity itself.
                    if (entity.width == 0 || entity.height == 0) {
                        val media = entity.getSize()
                        entity.width = media[0]
                        entity.height = media[1]
                    }
                    var width = entity.width
                    var height = entity.height
                    var rotation: Rotation = Rotation.NORMAL
                    val path = entity.path
                    // Videos take their rotation from container metadata, and gifs and images from
                    // EXIF. An empty path or any other media type keeps NORMAL.
                    if (path.isNotEmpty()) {
                        if (entity.isVideo()) {
                            rotation = Rotation.fromInt(ExifInterfaceCompat.getMediaMetadataOrientation(path))
                        } else if (entity.isGif() || entity.isImage()) {
                            rotation = Rotation.fromInt(ExifInterfaceCompat.getExifOrientation(path))
                        }
                    }
                    // A quarter-turn swaps the sides, so a 1920x1080 video rotated 90 gives a
                    // ratio of 1080/1920 = 0.5625 instead of 1.78.
                    if (rotation === Rotation.ROTATION_90 || rotation === Rotation.ROTATION_270) {
                        width = entity.height
                        height = entity.width
                    }
                    var ratio = width.toFloat() / height
                    // Clamps the ratio to between 0.4 and 4.2, e.g. a 100x1000 image (0.1) becomes
                    // 0.4.
                    if (ratio < 2 / 5F) {
                        ratio = 2 / 5F
                    } else if (ratio > 21 / 5F) {
                        ratio = 21 / 5F
                    }

                    return ratio
                }

            }
        }
        return 1F
    }

    /**
     * Checks the parts in order, and for each part first its pending voice (voiceSource 1 only),
     * then its media. Album items must still exist on disk, and material items must not be
     * downloading; other media types pass. The first failure shows a toast and returns false.
     */
    fun muxerAvailable(createParts: List<CreatePart>): Boolean {
        createParts.forEach {
            if(it.voiceSource == 1){
                if(!it.sentenceVoiceCompleted){
                    ToastUtil.showToast("正在生成语音")
                    return false
                }
            }
            it.mediaItemEntities.forEach { media ->
                when(media){
                    is AlbumMediaItem -> {
                        val file = File((media as AlbumMediaItem).path)
                        if(!file.exists()){
                            ToastUtil.showToast("文件已丢失")
                            return false
                        }
                    }
                    is MaterialMediaItem -> {
                        if (MediaMaterialDownloader.isDownloading(media.materialKey)) {
                            ToastUtil.showToast("素材正在下载中")
                            return false
                        }
                    }
                }
            }
        }

        return true
    }


    /**
     * A null image does nothing. The bytes from YuvJni are read as NV21 of the given width and
     * height, which must match the image. They are compressed to JPEG at quality 100, decoded to a
     * bitmap and saved as a nanoTime-named .jpg in the muxer output dir, and nothing is returned.
     */
    fun saveFrame(image: Image?, width: Int, height: Int) {
        if(image != null) {
            val yuvI420ToNV21 = YuvJni.yuvI420ToNV21(image)
            val yuvImage = YuvImage(yuvI420ToNV21, ImageFormat.NV21, width, height, null)
            val stream = ByteArrayOutputStream()
            yuvImage.compressToJpeg(Rect(0, 0, width, height), 100,stream)
            val jpegByteArray = stream.toByteArray()
            val bitmap = BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.size);
            val nanoTime = System.nanoTime()
            val file = File(FileUtils.getCreateVideoMuxerOutputDir() + File.separator + "${nanoTime}.jpg")
            FileUtils.saveBitmap(bitmap,file)
        }

    }


}
