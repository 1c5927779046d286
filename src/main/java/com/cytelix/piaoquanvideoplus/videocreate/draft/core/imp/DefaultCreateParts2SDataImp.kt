/*
 * Converts a draft's CreatePart list into the structured draft data model and serializes it to
 * JSON. build computes the total duration and the video metadata, asks getSections for one normal
 * section per part, and appends a global background-music section when the draft has bgm info.
 * Each part section gets an audio track from its text voice or recording and a vision track from
 * its media items, plus subtitle entries for recordings. Sections are laid end to end from zero,
 * and each part's audio and media materials are placed at project times counted from that
 * section's start.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp

import android.util.Log
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.RecordVoiceTranslateText
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.draft.AudioTrack
import com.cytelix.piaoquanvideoplus.videocreate.draft.AudioTrackMaterial
import com.cytelix.piaoquanvideoplus.videocreate.draft.BgmInfo
import com.cytelix.piaoquanvideoplus.videocreate.draft.MaterialDurationFit
import com.cytelix.piaoquanvideoplus.videocreate.draft.ProduceVoiceConfig
import com.cytelix.piaoquanvideoplus.videocreate.draft.SDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.SectionTimeline
import com.cytelix.piaoquanvideoplus.videocreate.draft.SubtitleInfo
import com.cytelix.piaoquanvideoplus.videocreate.draft.SystemParam
import com.cytelix.piaoquanvideoplus.videocreate.draft.VideoMetaData
import com.cytelix.piaoquanvideoplus.videocreate.draft.VisionTrack
import com.cytelix.piaoquanvideoplus.videocreate.draft.VisionTrackMaterial
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.ICreateParts2SData
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.round

/**
 * Holds no fields, so each call builds fresh objects from its arguments alone.
 */
class DefaultCreateParts2SDataImp : ICreateParts2SData {
    /**
     * Durations read from parts and media items are multiplied by DURATION_UNIT before they are
     * written. The recording duration, subtitle times and bgm times are used as stored.
     */
    companion object {
        /**
         * 时长换算倍数
         */
        const val DURATION_UNIT = 1000L
    }

    /**
     * Wraps the given version code; build always passes 2.
     */
    override fun getSystemParam(versionCode: Int?): SystemParam {
        return SystemParam(versionCode = versionCode)
    }

    override fun getVideoMetaData(
        coverUrl: String,
        duration: Long,
        title: String,
        videoHeight: Int,
        videoWith: Int,
        canvasType: Int
    ): VideoMetaData {
        return VideoMetaData(null, coverUrl, duration, title, videoHeight, videoWith, canvasType)
    }

    /**
     * Produces one section per part in list order, with sectionIndex counting from 1. The rounded
     * duration, not the raw estimate, advances the running start time, so each section begins
     * exactly where the previous one ended.
     */
    override fun getSections(createParts: CopyOnWriteArrayList<CreatePart>): MutableList<com.cytelix.piaoquanvideoplus.videocreate.draft.Section> {
        var resultList = mutableListOf<com.cytelix.piaoquanvideoplus.videocreate.draft.Section>()
        var startTimes = 0L
        createParts.forEachIndexed { index, part ->
            val section = com.cytelix.piaoquanvideoplus.videocreate.draft.Section()
            var duration = CreateUtil.estimatePartDuration(part, true) * DURATION_UNIT
            // 按1000000取整
            duration = round(duration / 1000000.0).toLong() * 1000000
            section.sectionType = "normal"
            section.sectionIndex = index + 1
            section.sectionText = part.subTitleText
            section.duration = duration
            // If earlier sections total 4,000,000 and this duration is 2,000,000, the section
            // spans 4,000,000 to 6,000,000; its start is also the offset handed to both track
            // builders.
            section.projectTimelineIn = startTimes
            section.projectTimelineOut = startTimes + duration
            section.sectionTimeline = SectionTimeline(
                getAudioTrackData(startTimes, part),
                getVisionTrackData(startTimes, part)
            )

            startTimes += duration
            resultList.add(section)
        }
        return resultList
    }

    /**
     * Builds at most one voice material for the part. It uses the produced voice when voiceSource
     * is 1 and the sentence voice is complete, and the recording when voiceSource is 2 and
     * recordVoiceAvailable() holds. In any other case the track is empty, with count 0 and
     * duration 0.
     */
    private fun getAudioTrackData(partStartDuration: Long, createPart: CreatePart): AudioTrack {
        var materialList = mutableListOf<AudioTrackMaterial>()
        var currentTimelineIn = partStartDuration //素材引用段落的开始时间
        val textVoiceDuration = createPart.textVoiceDuration; //获取文本配音的时长
        var textVoiceMaterialDuration = 0L//文本配音的时长
        // The text voice duration is scaled by 1000, while the recording duration is taken as
        // stored; the same two conditions are checked again below to choose the material.
        if (createPart.voiceSource == 1
            && createPart.sentenceVoiceCompleted
        ) {
            textVoiceMaterialDuration = createPart.textVoiceDuration * 1000L//文本配音的时长
        } else if (createPart.voiceSource == 2
            && createPart.recordVoiceAvailable()
        ) {
            textVoiceMaterialDuration = createPart.recordMergedVoice!!.duration
        }

        if (createPart.voiceSource == 1
            && createPart.sentenceVoiceCompleted
        ) {//文本配音
            val materialMid = null
            val realMaterialDuration = textVoiceMaterialDuration //素材长度
            val defaultOffsetTimes = 0L //素材截取的起始时间
            currentTimelineIn = partStartDuration //素材引用段落的开始时间
            // The material runs from the part start for exactly its own length. For example, a
            // start of 2,000,000 and a voice duration of 1,500 give 2,000,000 to 3,500,000, which
            // need not match the rounded section end.
            val currentTimelineOut =
                partStartDuration + textVoiceMaterialDuration //段落的结束时间
            val defaultVolume = null
            val phoneticConfig = ProduceVoiceConfig.build(createPart)
            val materialType = "voice" //素材类型
            val materialOrigin = "produce" //素材来源
            val materialDuration = textVoiceMaterialDuration //素材原始长度
            val materialInf = AudioTrackMaterial(
                materialMid,
                null,
                realMaterialDuration,
                phoneticConfig,
                currentTimelineIn,
                currentTimelineOut,
                materialType,
                materialOrigin,
                defaultVolume,
                null,
                defaultOffsetTimes,
                materialDuration
            )
            materialList.add(materialInf)
        } else if (createPart.voiceSource == 2
            && createPart.recordVoiceAvailable()
        ) {//录音
            // Only the recording carries a material id and an origin, both read through safe calls
            // on recordMergedVoice.
            val materialMid =
                createPart.recordMergedVoice?.ossMaterial?.materialId //录音素材的id
            val materialType = "voice" //素材类型
            val realMaterialDuration = textVoiceMaterialDuration //素材长度
            val defaultOffsetTimes = 0L //素材截取的起始时间
            currentTimelineIn = partStartDuration //素材引用段落的开始时间
            val currentTimelineOut =
                partStartDuration + textVoiceMaterialDuration //段落的结束时间
            val defaultVolume = null
            val phoneticConfig = null
            val materialOrigin = createPart.recordMergedVoice?.type //素材来源
            val materialDuration = textVoiceMaterialDuration //素材原始长度
            val materialInf = AudioTrackMaterial(
                materialMid,
                null,
                realMaterialDuration,
                phoneticConfig,
                currentTimelineIn,
                currentTimelineOut,
                materialType,
                materialOrigin,
                defaultVolume,
                null,
                defaultOffsetTimes,
                materialDuration
            )
            materialList.add(materialInf)
        }
        // The count is the list size, 0 or 1, and the track duration is the voice length, not the
        // section length.
        return AudioTrack(
            materialList,
            materialList.size,
            textVoiceMaterialDuration
        )
    }

    /**
     * Places the part's media items one after another from the part start, then appends recording
     * subtitles. The track reports the same rounded duration that getSections computes for the
     * section.
     */
    private fun getVisionTrackData(partStartDuration: Long, createPart: CreatePart): VisionTrack {
        var materialList = mutableListOf<VisionTrackMaterial>()
        var currentTimelineIn = partStartDuration //素材引用段落的开始时间

        createPart.mediaItemEntities.forEachIndexed { mediaIndex, mediaItemEntity ->

            var displayDuration = mediaItemEntity.getMediaDuration(false) * DURATION_UNIT //展示时长
            var realDuration =
                CreateUtil.getMediaRealDuration(createPart, mediaItemEntity) * DURATION_UNIT //实际长度

            val materialId =
                mediaItemEntity.mMaterialInfo?.materialId //素材的id
            val materialType = mediaItemEntity.mMaterialInfo?.materialType //素材类型
            // The real duration, not the display duration, sets how far the timeline advances.
            // Real durations of 3,000,000 and 2,000,000 from a part start of 4,000,000 place the
            // items at 4,000,000 to 7,000,000 and 7,000,000 to 9,000,000.
            val idleTime = realDuration
            val defaultOffsetTimes =
                mediaItemEntity.startTime * DURATION_UNIT //素材截取的起始时间
            // An endTime of 0 falls back to the full display duration; any other endTime is scaled
            // the same way as startTime.
            val defaultDuration =
                if (mediaItemEntity.endTime == 0L) displayDuration else mediaItemEntity.endTime * DURATION_UNIT
            val currentTimelineOut = currentTimelineIn + idleTime //素材的结束时间
            // CENTER_INSIDE scaling is written as complete, and every other scale type as full.
            val fFormat = if (mediaItemEntity.scaleType == OpenGLUtils.ScaleType.CENTER_INSIDE) {
                "complete"
            } else {
                "full"
            }
            // The volume is stored as a percentage and written as a fraction, so 80 becomes 0.8.
            val defaultVolume = mediaItemEntity.volume / 100f
            val fitType = mediaItemEntity.fitType

            // A fitType of 1 maps to multiple and 2 maps to loop; any other value maps to
            // staticFrame.
            val materialDurationFit = MaterialDurationFit(
                when (fitType) {
                    1 -> "multiple"
                    2 -> "loop"
                    else -> "staticFrame"
                }
            )

            val materialInf = VisionTrackMaterial(
                null,
                fFormat,
                displayDuration,
                mediaItemEntity.height,
                materialId,
                null,
                null,
                defaultOffsetTimes,
                defaultDuration,
                currentTimelineIn,
                currentTimelineOut,
                null,
                materialType,
                mediaItemEntity.width,
                defaultVolume,
                null,
                null,
                materialDurationFit,
                null,
                null
            )

            materialList.add(materialInf)
            // 下一个素材紧接在当前素材之后
            currentTimelineIn = currentTimelineOut
        }

        if (createPart.voiceSource == 2
            && createPart.subtitleSource == 1
        ) { // 录音配音时，才有字幕
            // A null list adds nothing. Unlike media items, subtitle times are taken directly from
            // each item without adding partStartDuration. A begin of 1,200 and an end of 3,400
            // give a span from 1,200 to 3,400 and a length of 2,200.
            createPart.recordVoiceTranslateTexts?.forEachIndexed { index, item: RecordVoiceTranslateText ->
                val materialType = "subtitle"
                val defaultOffsetTimes = item.beginTime //素材截取的起始时间
                val defaultDuration = item.endTime
                val realMaterialDuration = defaultDuration - defaultOffsetTimes
                currentTimelineIn = item.beginTime // 字幕的开始时间
                val currentTimelineOut = item.endTime //字幕的结束时间

                // Subtitle text is white, and it is placed at the bottom whenever the part has
                // media items.
                val subtitleInfo = SubtitleInfo(
                    // 画间无素材的情况，字幕居中显示
                    if (createPart.mediaItemEntities.isEmpty()) "center" else "bottom",
                    item.text, null,
                    null, "#FFFFFF", null
                )

                val materialInf = VisionTrackMaterial(
                    null,
                    null,
                    realMaterialDuration,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    currentTimelineIn,
                    currentTimelineOut,
                    subtitleInfo,
                    materialType,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                )

                materialList.add(materialInf)
            }
        }

        // 以段落时间为准
        var sectionDuration = CreateUtil.estimatePartDuration(createPart, true) * DURATION_UNIT
        // Uses the same scaling and rounding as getSections, so the vision track duration equals
        // its section's duration however far the media and subtitles extend.
        sectionDuration = round(sectionDuration / 1000000.0).toLong() * 1000000;


        return VisionTrack(
            materialList.size,
            sectionDuration,
            materialList
        )
    }


    /**
     * Returns the serialized draft, or an empty string if serialization throws. The total duration
     * comes from calculatePartsDuration without rounding, so it can differ from the sum of the
     * rounded section durations.
     */
    override fun build(draftProject: DispatchDraftHandleMessage): String {
        var jsonString = ""
        val sData = SDraftData()
        val allPartsDuration =
            CreateUtil.calculatePartsDuration(draftProject.createParts, true) * DURATION_UNIT
        // When ex data is missing, the metadata falls back to an empty cover and title, a 1080 by
        // 1080 output and canvasType 1.
        val videoMetaData = getVideoMetaData(
            draftProject.ex?.coverUrl ?: "",
            allPartsDuration,
            draftProject.ex?.title ?: "",
            draftProject.ex?.createGlobalInfo?.outputHeight ?: 1080,
            draftProject.ex?.createGlobalInfo?.outputWidth ?: 1080,
            draftProject.ex?.createGlobalInfo?.canvasType ?: 1
        )
        // A bgm section is appended after the part sections only when both ex and its bgmInfo are
        // present.
        sData.sections = getSections(draftProject.createParts)

        // 获取bgm数据
        draftProject.ex?.let { exData ->
            exData.bgmInfo?.let { bgmBean ->
                sData.sections?.let { sections ->
                    sections.add(buildBgmSection(sections.size + 1, bgmBean, allPartsDuration))
                }
            }
        }

        sData.systemParam = getSystemParam(2)
        sData.videoMetaData = videoMetaData
        LogUtils.d("DefaultCreateParts2SDataImp", "结构化数据总时长：" + allPartsDuration)
        try {
            // With the escaping below, 50% becomes 50%25, while %2F, already a valid escape, stays
            // unchanged.
            jsonString = JsonUtil.t2Json2(sData)
            // 转义未构成合法转义序列的 %
            jsonString = "%(?![0-9a-fA-F]{2})".toRegex().replace(jsonString, "%25")
        } catch (e: Exception) {
            // When serialization fails, the stack trace is printed and jsonString keeps its empty
            // initial value.
            e.printStackTrace()
        }
        Log.e("sJson", "save = $jsonString")
        return jsonString
    }

    /**
     * Builds a global section with index 0 that spans the whole project and holds one bgm audio
     * material from 0 to allPartsDuration. rhythmMusicSpeed defaults to 2 when missing. The bean's
     * volume, startTime and endTime are passed through without DURATION_UNIT scaling.
     */
    private fun buildBgmSection(sectionIndex: Int, bgMusicBean: BgMusicBean, allPartsDuration: Long): com.cytelix.piaoquanvideoplus.videocreate.draft.Section {
        val section = com.cytelix.piaoquanvideoplus.videocreate.draft.Section()

        section.sectionType = "global"
        section.sectionIndex = 0
        section.duration = allPartsDuration
        section.projectTimelineIn = 0L
        section.projectTimelineOut = allPartsDuration

        val track = AudioTrack(
            mutableListOf(
                AudioTrackMaterial(
                    null,
                    null,
                    null,
                    null,
                    0L,
                    allPartsDuration,
                    "voice",
                    "bgm",
                    BgmInfo(
                        musicId = bgMusicBean.mediaId,
                        originType = bgMusicBean.originType,
                        selectVoiceType = bgMusicBean.selectVoiceType,
                        rhythmMusicSpeed = bgMusicBean.rhythmMusicSpeed
                            ?: 2
                    ),
                    bgMusicBean.volume,
                    bgMusicBean.startTime,
                    bgMusicBean.endTime
                )
            ), 1, allPartsDuration
        )

        section.sectionTimeline = SectionTimeline(track)
        return section
    }
}
