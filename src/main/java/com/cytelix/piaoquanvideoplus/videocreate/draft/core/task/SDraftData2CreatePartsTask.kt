/*
 * Turns a cloud draft into edit data on the calling thread. It fetches the draft's sdata JSON and
 * parses it into SDraftData. It then downloads each media material of every normal section and
 * builds one CreatePart per section, whose AlbumMediaItems point at the downloaded files.
 * Background music comes from the global section, and the output size from the video metadata. A
 * missing piece ends the call with an IOException, and an interrupt between downloads ends it with
 * InterruptedException.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import android.net.Uri
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.draft.DownloadType
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftPreviewData
import com.cytelix.piaoquanvideoplus.videocreate.draft.SDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.DraftIOComponentManager
import com.cytelix.piaoquanvideoplus.videocreate.draft.parseObj
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultCreateParts2SDataImp.Companion.DURATION_UNIT
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

/**
 * 云端草稿 -> 编辑数据：取 draftId 的结构化数据（sdata），下载各段的画面素材，还原成 CreatePart 列表。
 * 与 DefaultCreateParts2SDataImp 的转换相反（时间单位 FUS 换回毫秒）。
 */
class SDraftData2CreatePartsTask(
    private val draftId: String?,
    private val manager: DraftIOComponentManager
) : Callable<DraftPreviewData> {

    override fun call(): DraftPreviewData {
        // The manager must supply both the remote cache and the downloader before call; a null one
        // fails at once.
        val remote = manager.remoteCacheInstance ?: throw IOException("no remote cache")
        val downloader = manager.downloaderInstance ?: throw IOException("no downloader")
        val response = remote.getSDataByDraftId(draftId ?: throw IOException("no draftId"))
        // A response with no body or no data, as after an HTTP error, fails with the response code
        // in the message.
        val sdata = response.body()?.data ?: throw IOException("getSdata failed: ${response.code()}")
        val data = parseObj(sdata, SDraftData::class.java) ?: throw IOException("bad sdata")

        // A null section list gives no parts rather than a failure.
        val sections = data.sections.orEmpty()
        val parts = mutableListOf<CreatePart>()
        // Only normal sections become parts, sorted by sectionIndex with null counted as 0. partId
        // is the position in that order, so sections indexed 3, 1 and 5 get partIds 1, 0 and 2.
        sections.filter { it.sectionType == "normal" }.sortedBy { it.sectionIndex ?: 0 }.forEachIndexed { index, section ->
            val part = CreatePart(partId = index)
            part.originalText = section.sectionText ?: ""
            part.hasText = part.originalText.isNotEmpty()
            // Materials whose isMediaType() is false are skipped; an interrupt is checked before
            // each download, so cancelling stops between files.
            section.sectionTimeline?.visionTrack?.visionTrackMaterials.orEmpty().filter { it.isMediaType() }.forEach { m ->
                if (Thread.currentThread().isInterrupted) throw InterruptedException()
                // The returned local path supplies the item's uri and its size.
                val path = downloader.startDownload(m)
                part.mediaItemEntities.add(AlbumMediaItem().apply {
                    uri = Uri.fromFile(File(path))
                    // gif maps to image/gif and image to image/jpeg; every other kind is treated
                    // as mp4 video.
                    mimeType = when (m.getLocalMineType()) {
                        "gif" -> "image/gif"
                        "image" -> "image/jpeg"
                        else -> "video/mp4"
                    }
                    size = File(path).length()
                    width = m.width ?: 0
                    height = m.height ?: 0
                    // Times are divided by DURATION_UNIT to get milliseconds. A null time counts
                    // as 0, and integer division drops any remainder.
                    duration = (m.duration ?: 0L) / DURATION_UNIT
                    startTime = (m.startTime ?: 0L) / DURATION_UNIT
                    // An end time equal to the full duration is stored as 0. Both being null also
                    // gives 0, because null equals null.
                    endTime = if (m.endTime == m.duration) 0L else (m.endTime ?: 0L) / DURATION_UNIT
                    // The gain becomes a whole percent: 1.0 or null gives 100, 0.5 gives 50, and
                    // toInt truncates.
                    volume = ((m.volumeGain ?: 1f) * 100).toInt()
                    fitType = m.getLocalFitType()
                    // A complete fill maps to CENTER_INSIDE; any other value, including null, maps
                    // to CENTER_CROP.
                    scaleType = if (m.canvasFillType == "complete") OpenGLUtils.ScaleType.CENTER_INSIDE else OpenGLUtils.ScaleType.CENTER_CROP
                })
            }
            // A section with no media still adds a part, so the part count equals the number of
            // normal sections.
            parts.add(part)
        }

        // 全局段落（sectionIndex 0）带背景音乐
        val bgm = sections.firstOrNull { it.sectionType == "global" }
            ?.sectionTimeline?.audioTrack?.audioTrackMaterials?.firstOrNull()
        // With no global section, no audio material or no bgmInfo, bgmInfo stays null. The
        // defaults are originType -1, selectVoiceType 1, volume 0.3 and times 0. Music times are
        // copied as stored, without the DURATION_UNIT division applied to materials.
        val bgmInfo = bgm?.bgmInfo?.let { info ->
            BgMusicBean(
                mediaId = info.musicId,
                originType = info.originType ?: -1,
                selectVoiceType = info.selectVoiceType ?: 1,
                rhythmMusicSpeed = info.rhythmMusicSpeed,
                volume = bgm.volumeGain ?: 0.3f,
                startTime = bgm.startTime ?: 0L,
                endTime = bgm.endTime ?: 0L
            )
        }
        val meta = data.videoMetaData
        // Each output field is set only when the metadata has it; otherwise CreateGlobalInfo keeps
        // its own value.
        val globalInfo = CreateGlobalInfo().apply {
            meta?.videoWidth?.let { outputWidth = it }
            meta?.videoHeight?.let { outputHeight = it }
            meta?.canvasType?.let { canvasType = it }
        }
        // The status is always DOWNLOAD_SUCCEED, because every failure has already thrown before
        // this point.
        return DraftPreviewData(parts, bgmInfo, globalInfo, DownloadType.DOWNLOAD_SUCCEED, meta, draftId)
    }
}
