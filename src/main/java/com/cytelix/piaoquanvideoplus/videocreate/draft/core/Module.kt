/*
 * Helpers for the draft flow: they fetch the draft count and a draft's data from DraftService
 * through callbacks, unwrap Retrofit responses, and prepare video items with FFmpeg. fixAlignVideo
 * and convertFormat walk every video item of the given create parts, probe it with VideoUitls, and
 * re-encode it into the FileUtils.getFixVideo() directory. For an AlbumMediaItem, the item's uri
 * is then pointed at the output file. Outputs are cached by file name, so an existing file is
 * reused rather than encoded again. FFmpeg.execute runs synchronously, so these calls block the
 * calling thread until each encode finishes.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

import android.net.Uri
import android.os.Build
import com.arthenica.mobileffmpeg.Config
import com.cytelix.core.entity.VideoInfo
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.module.common.DeviceUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.api.DraftService
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.draft.ReportDraftExtParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.SDraftData
import java.io.File
import retrofit2.Response

/**
 * 获取草稿数量
 *
 * @param count
 */
fun getDraftCount(count: (Int) -> Unit) {
    // The subscription is added to rxManager, and the caller's callback receives the count from
    // responseOnNext.
    rxManager.add(DraftService.instance.countUserDraftbox().subscribe(object : BaseResponseSubscriber<Int>() {
        override fun responseOnNext(countResult: Int) {
            count.invoke(countResult)
        }
    }))
}

/**
 * 根据草稿ID获取对应的草稿数据
 *
 * @param draftId
 * @param data
 */
fun getSDataByDraftId(draftId: String, data: (SDraftData) -> Unit) {
    rxManager.add(DraftService.instance.getSData(draftId).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(sDataStr: String) {
            // The server sends the draft data as a JSON string, which is parsed into SDraftData
            // before the callback sees it.
            val sDraftData = JsonUtil.json2Bean(sDataStr, SDraftData::class.java)
            data.invoke(sDraftData)
        }
    }))
}

/**
 * 检查服务端返回是否有效
 *
 * @param response
 * @param requestSign
 * @param <T>
 * @return
 */
@JvmName("checkResponseAvailableOf")
fun <T> Response<CoreResponse<T>>?.checkResponseAvailable(requestSign: String = ""): T = checkResponseAvailable(this, requestSign)

fun <T> checkResponseAvailable(response: Response<CoreResponse<T>>?, requestSign: String = ""): T {
    if (response == null) {
        throw IllegalStateException("$requestSign response is null")
    }
    val code = response.code()
    if (code != 200) {
        throw IllegalStateException("$requestSign response http code = $code")
    }
    val coreResponse: CoreResponse<T> = response.body()
            ?: throw IllegalStateException("$requestSign response is null")
    if (!coreResponse.isOk()) {
        throw IllegalStateException(requestSign + " coreResponse code = " + coreResponse.code)
    }

    return coreResponse.data
}

/**
 * 修复视频在不同的机型兼容问题
 *
 * @param createParts
 */
fun fixAlignVideo(createParts: MutableList<CreatePart>?) {
    // A null list does nothing; only video items are probed below.
    if (createParts != null) {
        for (createPart in createParts) {
            for (mediaItemEntity in createPart.mediaItemEntities) {
                if (mediaItemEntity.isVideo()) {
                    val videoInfo = VideoUitls.getVideoInfo(mediaItemEntity.path)
                    LogUtils.d("fixAlignVideo start", videoInfo.toString())
                    // Two cases are handled. If either dimension is not a multiple of 16, the
                    // video is padded up. Otherwise it is widened until width times height divides
                    // by 3. Empty width or height strings skip the item entirely.
                    if (videoInfo.videoWidth.isNotEmpty() && videoInfo.videoHeight.isNotEmpty() && (videoInfo.videoWidth.toInt() % 16 > 0 || videoInfo.videoHeight.toInt() % 16 > 0)) {
                        //如果原始视频的宽或高不是16的倍数，把它扩宽到16的倍数
                        val name = File(mediaItemEntity.path).name
                        // A name not ending in .mp4, ignoring case, gets .mp4 appended, so
                        // "clip.MOV" is saved as "clip.MOV.mp4".
                        val saveName = if (name.endsWith(".mp4", true)) {
                            File(mediaItemEntity.path).name
                        } else {
                            "${File(mediaItemEntity.path).name}.mp4"
                        }
                        val file =
                                "${FileUtils.getFixVideo()}/${saveName}"

                        // An existing output file is not encoded again and is used directly. The
                        // item's URI is replaced only for an AlbumMediaItem.
                        if (!File(file).exists()) {
                            // Rounds up to the next multiple of 16. A width of 1078 gives 1078 /
                            // 16 = 67, and 16 + 67 * 16 = 1088. A width of 720 stays 720.
                            val alignWidth = if (videoInfo.videoWidth.toInt() % 16 > 0) {
                                16 + (videoInfo.videoWidth.toInt() / 16) * 16
                            } else {
                                videoInfo.videoWidth.toInt()
                            }
                            val alignHeight = if (videoInfo.videoHeight.toInt() % 16 > 0) {
                                16 + (videoInfo.videoHeight.toInt() / 16) * 16
                            } else {
                                videoInfo.videoHeight.toInt()
                            }
                            // startFixVideo returns the FFmpeg code. The uri changes only on 0, so
                            // a failed encode leaves the item on its original source.
                            val resultCode = startFixVideo(videoInfo, mediaItemEntity.path, file, alignWidth, alignHeight)
                            if (resultCode == 0 && mediaItemEntity is AlbumMediaItem) {
                                mediaItemEntity.uri = Uri.fromFile(File(file))
                                LogUtils.d(
                                        "fixAlignVideo",
                                        "原始的宽：${videoInfo.videoWidth} 原始的高：${videoInfo.videoHeight} 修复的宽：$alignWidth 修复的高：$alignHeight"
                                )
                            }
                        } else if (mediaItemEntity is AlbumMediaItem) {
                            mediaItemEntity.uri = Uri.fromFile(File(file))
                        }
                    } else {
                        if (videoInfo.videoWidth.isNotEmpty() && videoInfo.videoHeight.isNotEmpty()) {
                            // A product that already divides by 3 needs no change. For example,
                            // 1280 × 720 = 921600 is left alone.
                            if ((videoInfo.videoHeight.toInt() * videoInfo.videoWidth.toInt()) % 3 > 0) {
                                //已对齐但不能被3整除时,每次扩宽16个像素的长度,保证对齐同时又能被3整除
                                //宽对齐策略——宽的长度 + 16
                                val alignWidth = getAlignVideoWidth(videoInfo.videoWidth.toInt(), videoInfo.videoHeight.toInt())
                                LogUtils.d("check-video", "对齐后的宽：$alignWidth")
                                //最终保存的视频
                                val file = "${FileUtils.getFixVideo()}/${File(mediaItemEntity.path).name}"

                                if (!File(file).exists()) {
                                    // The aligned width is passed as tempW. ffmpegFix uses it only
                                    // in its retry; the first attempt scales to the width bucket
                                    // chosen in startFixVideo.
                                    val resultCode = startFixVideo(videoInfo, mediaItemEntity.path, file, alignWidth, videoInfo.videoHeight.toInt())
                                    if (resultCode == 0 && mediaItemEntity is AlbumMediaItem) {
                                        mediaItemEntity.uri = Uri.fromFile(File(file))
                                        LogUtils.d(
                                                "fixAlignVideo",
                                                "原始的宽：${videoInfo.videoWidth} 原始的高：${videoInfo.videoHeight} 修复的宽：$alignWidth 修复的高：${videoInfo.videoHeight}"
                                        )
                                    }
                                } else if (mediaItemEntity is AlbumMediaItem) {
                                    mediaItemEntity.uri = Uri.fromFile(File(file))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 开始转码
 *
 * @param createParts
 */
fun convertFormat(createParts: List<CreatePart>?) {
    // An item is re-encoded only when probing yields a blank fps, width or height, or when probing
    // throws.
    if (createParts != null) {
        for (createPart in createParts) {
            for (mediaItemEntity in createPart.mediaItemEntities) {
                if (mediaItemEntity.isVideo()) {
                    //1.根据视频的fps,videoWidth,videoHeight来进行转码
                    try {
                        val videoInfo = VideoUitls.getVideoInfo(mediaItemEntity.path)
                        LogUtils.d("transcoding", videoInfo.toString())
                        //2.如果fps,videoWidth,videoHeight有任意的空白,视频格式不符合规范，需要重新编码
                        if (videoInfo.fps.isNullOrEmpty() || videoInfo.videoWidth.isNullOrEmpty() || videoInfo.videoHeight.isNullOrEmpty()) {
                            //需要开始转码
                            start_convert(mediaItemEntity)
                        }
                    } catch (e: Throwable) {
                        // Any Throwable from probing is treated as an unreadable format and sent
                        // to conversion.
                        e.printStackTrace()
                        //需要开始转码
                        start_convert(mediaItemEntity)
                    }
                }
            }
        }
    }
}

/**
 * 开始转码的内部实现
 *
 * @param mediaItemEntity
 */
private fun start_convert(mediaItemEntity: MediaItemEntity) {
    val file = "${FileUtils.getFixVideo()}/${File(mediaItemEntity.path).name}"
    // A file name cannot end with all of these suffixes at once, so the else branch is taken and
    // ".mp4" is appended to the output path.
    val filePath = if (File(mediaItemEntity.path).name.endsWith(".mp4") &&
            File(mediaItemEntity.path).name.endsWith(".flv") &&
            File(mediaItemEntity.path).name.endsWith(".avi") &&
            File(mediaItemEntity.path).name.endsWith(".rmvb") &&
            File(mediaItemEntity.path).name.endsWith(".mpeg") &&
            File(mediaItemEntity.path).name.endsWith(".mov") &&
            File(mediaItemEntity.path).name.endsWith(".wmv") &&
            File(mediaItemEntity.path).name.endsWith(".mkv") &&
            File(mediaItemEntity.path).name.endsWith(".vcd")
    ) {
        file
    } else {
        "${file}.mp4"
    }
    // An existing output is taken as a finished conversion and is reused without running FFmpeg.
    if (!File(filePath).exists()) {
        // Codec, frame rate, sample rate and channel count come from Constants, with a fixed 3000K
        // video bitrate. The paths are quoted so names with spaces survive.
        val retCode = com.arthenica.mobileffmpeg.FFmpeg.execute("-y -i \"${mediaItemEntity.path}\" ${Constants.CODEC_LIBX264} -r ${Constants.AVMUXER_FPS} -b:v 3000K  -ar ${Constants.AUDIO_SAMPLE_RATE} -ac ${Constants.AUDIO_CHANNLE_COUNT} \"$filePath\"")
        if (retCode == Config.RETURN_CODE_SUCCESS && mediaItemEntity is AlbumMediaItem) {
            mediaItemEntity.uri = Uri.fromFile(File(filePath))
            LogUtils.d("transcoding", "transcoding succeed path：$filePath")
        } else {
            LogUtils.d("transcoding", "transcoding error error path：$filePath")
        }
    } else if (mediaItemEntity is AlbumMediaItem) {
        mediaItemEntity.uri = Uri.fromFile(File(filePath))
        LogUtils.d("transcoding", "transcoding exists path：$filePath")
    }
}

/**
 * 查看原始的视频尺寸
 *
 * @param videoInfo
 * @param file
 * @param tempPath
 * @param tempW
 * @param tempH
 * @return
 */
fun startFixVideo(videoInfo: VideoInfo, file: String, tempPath: String, tempW: Int, tempH: Int): Int {
    var result = -1
    LogUtils.d("手机信息", "model:${DeviceUtil.getModel().toLowerCase()} Build.BRAND:${Build.BRAND.toLowerCase()}")
    var itemMinW = 1080
    val vWidth = videoInfo.videoWidth.toInt()
    // Chooses the scale width by bucket: 120–319 gives 120, 320–479 gives 320, 480–719 gives 480,
    // 720–1079 gives 720, and 1080–1919 gives 1080. Anything below 120 or from 1920 up gives 1920,
    // so the initial 1080 is always overwritten. For example, a width of 1078 maps to 720.
    itemMinW = if (120 > vWidth || 319 < vWidth) {
        if (320 <= vWidth && 479 >= vWidth) {
            320
        } else if (480 <= vWidth && 719 >= vWidth) {
            480
        } else if (720 <= vWidth && 1079 >= vWidth) {
            720
        } else if (1080 <= vWidth && 1919 >= vWidth) {
            1080
        } else {
            1920
        }
    } else {
        120
    }
    // FFmpeg log output is routed to this tag only for the duration of the encode. It is cleared
    // afterwards so later FFmpeg runs do not log here.
    Config.enableLogCallback { message -> LogUtils.d("startFixVideo", message.text) }
    result = ffmpegFix(result, file, videoInfo, itemMinW, tempPath, tempW)
    LogUtils.d("缩放比例", "以 $itemMinW 进行宽高比缩放")
    Config.enableLogCallback(null)
    return result
}

/**
 * ffmpeg修复
 *
 * @param executeCode
 * @param file
 * @param videoInfo
 * @param p
 * @param tempPath
 * @param tempW
 * @return
 */
fun ffmpegFix(executeCode: Int, file: String, videoInfo: VideoInfo, p: Int, tempPath: String, tempW: Int): Int {
    var result1 = executeCode
    // A probed bitrate in bits per second is divided by 1000 for the K suffix, so "2500000"
    // becomes 2500K. An empty bitrate falls back to Constants.AVMUXER_VIDEO_RATE. scale=$p:-1
    // fixes the width and lets FFmpeg derive the height from the aspect ratio.
    val cmd = "-y -i \"$file\" ${Constants.CODEC_LIBX264} -r ${Constants.AVMUXER_FPS} -b:v ${
        if (videoInfo.bitrate.isEmpty()) Constants.AVMUXER_VIDEO_RATE else videoInfo.bitrate.toInt() / 1000
    }K ${Constants.CODEC_AAC} -ar ${Constants.AUDIO_SAMPLE_RATE} -vf scale=$p:-1 \"$tempPath\""
    result1 = com.arthenica.mobileffmpeg.FFmpeg.execute(cmd)
    // 失败时删除残留文件，改用tempW重新缩放
    if (result1 == 1) {
        // Partial output must be removed before the retry. The callers treat any existing file at
        // this path as a finished result and would reuse it.
        if (File(tempPath).exists()) {
            File(tempPath).delete()
        }
        val cmd = "-y -i \"$file\" ${Constants.CODEC_LIBX264} -r ${Constants.AVMUXER_FPS} -b:v ${
            if (
                videoInfo.bitrate.isEmpty()
            ) Constants.AVMUXER_VIDEO_RATE else videoInfo.bitrate.toInt() / 1000
        }K ${Constants.CODEC_AAC} -ar ${Constants.AUDIO_SAMPLE_RATE} -vf scale=$tempW:-1 \"$tempPath\""
        result1 = com.arthenica.mobileffmpeg.FFmpeg.execute(cmd)
        // A second failure also deletes the output, so the returned 1 leaves the caller's item
        // untouched.
        if (result1 == 1) {
            if (File(tempPath).exists()) {
                File(tempPath).delete()
            }
        }
    }
    return result1
}

/**
 * 根据可以被3整除原理,筛选合适对齐和不对齐以及不能被3整除的宽
 *
 * @param w 视频宽
 * @param h 视频高
 * @return 返回修复后的视频宽
 */
fun getAlignVideoWidth(w: /*视频宽*/Int, h:/*视频高*/Int): Int {
    // A zero dimension returns 0 instead of looping.
    if (h == 0 || w == 0) {
        return 0
    }
    var fixWidth = w
    var align = fixWidth * h
    // Since 16 leaves remainder 1 when divided by 3, each step of 16 moves the width to the next
    // remainder mod 3. The loop therefore ends within two steps. For 640 × 362 the widths tried
    // are 656 and then 672, and 672 × 362 divides by 3.
    var hasPrime = (align % 3) != 0
    //扩宽16个像素的长度，保证对齐同时又能被3整除
    while (hasPrime) {
        fixWidth += 16
        align = fixWidth * h
        hasPrime = (align % 3) != 0
    }
    //最终修复后的宽度
    return fixWidth
}

fun pushDraftLog(pushItem: PushItem, extParams: ReportDraftExtParams? = null) {
    // The PushItem's page source, object type and business type are forwarded unchanged.
    pushDraftLogEvent(pushItem.pageSource, pushItem.objectType, pushItem.businessType, extParams)
}

private fun pushDraftLogEvent(pageSource: String?, objectType: String?, businessType: String?, extParams: ReportDraftExtParams? = null) {
    LogUtils.d("pushDraftLogEvent", "pageSource:$pageSource objectType:$objectType businessType$businessType extParams:$extParams")
    // Null fields become empty strings and a missing extParams becomes a new ReportDraftExtParams,
    // so the report call always receives non-null values.
    bizTypeAndObjectTypeReport(BizTypeAndObjectType(objectType ?: "", businessType
            ?: ""), extParams ?: ReportDraftExtParams(), pageSource ?: "")
}
