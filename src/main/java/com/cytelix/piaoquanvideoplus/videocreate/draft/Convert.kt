/*
 * Converts draft data between objects and JSON with Gson, registering MediaItemEntityAdapter for
 * MediaItemEntity and a Uri serializer or deserializer, and builds a new Gson on every call. The
 * parse helpers catch every exception, print it and fall back to a partial list or null, so
 * callers never see a parse error. getCreateParts reads a draft JSON array into CreatePart
 * objects, and draftData2CreateParts does the same inside ThreadUtils.runChildThread and passes
 * the result to a callback. createParts2SData goes the other way: it lays each CreatePart out as a
 * Section on one continuous timeline inside SDraftData and passes the serialized string to its
 * callback.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import android.net.Uri
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.SentenceText
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.MediaItemEntityAdapter
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.UriDeserializer
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.UriSerializer
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil

/**
 * Output uses UriSerializer, and parseList and parseObj register UriDeserializer, so Uri fields
 * can go through a write and read.
 */
fun toJson(any: Any): String {
    return GsonBuilder()
            .registerTypeAdapter(MediaItemEntity::class.java, MediaItemEntityAdapter())
    .registerTypeAdapter(Uri::class.java, UriSerializer())
            .create().toJson(any)

}

/**
 * The input must be a top-level JSON array, and each element is converted on its own with the
 * given class; on any failure the elements added so far are returned, or an empty list if the
 * first step failed.
 */
fun <T> parseList(json: String?, clazz: Class<T>?): MutableList<T> {
    val list = mutableListOf<T>()
    try {
        val array = JsonParser().parse(json).asJsonArray
        val gson = GsonBuilder()
                .registerTypeAdapter(MediaItemEntity::class.java, MediaItemEntityAdapter())
        .registerTypeAdapter(Uri::class.java, UriDeserializer())
                .create()
        for (elem in array) {
            list.add(gson.fromJson(elem, clazz))
        }
        return list
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return list
}

/**
 * Returns null instead of throwing when the JSON is malformed or does not match the class.
 */
fun <T> parseObj(json: String?, clazz: Class<T>?): T? {
    return try {
        GsonBuilder()
                .registerTypeAdapter(MediaItemEntity::class.java, MediaItemEntityAdapter())
        .registerTypeAdapter(Uri::class.java, UriDeserializer())
                .create()
                .fromJson(json, clazz)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun draftData2CreateParts(json: String?, callback: (List<CreatePart>) -> Unit) {
    ThreadUtils.runChildThread { callback(getCreateParts(json)) }
}

fun getCreateParts(json: String? = null): MutableList<CreatePart> {
    return parseList(json, CreatePart::class.java)
}

fun createParts2SData(creates: List<CreatePart>?, convertCallback :(String)->Unit) {
    val sections = mutableListOf<Section>()
    val draftData = SDraftData()
    val systemParam = SystemParam()
    val videoMetaData = VideoMetaData(duration = 0L, videoWidth = 1280, videoHeight = 1280)
    var projectInOrigin = 0L
    var sectionDuration = 0L
    creates?.run {
        // Sections are numbered from 1 and placed end to end: durations 3000 and 2000 give
        // timelines 0–3000 and 3000–5000.
        forEachIndexed { index, createPart ->
            Section().apply {
                this.sectionType = "normal"
                this.sectionIndex = index + 1
                this.sectionText = createPart.originalText
                this.duration = CreateUtil.calculatePartDuration(createPart = createPart).toLong()
                this.projectTimelineIn = projectInOrigin
                // duration was set two lines above, so !! reads that value; the offset only
                // advances after this line, so the out point is computed from this section's
                // start.
                this.projectTimelineOut = projectInOrigin + this.duration!!
                this.sectionTimeline = getSectionTimeLineData(
                        getAudioTrackData(createPart.sentenceTexts),
                        getVisionTrackData(createPart.mediaItemEntities)
                )
                projectInOrigin += this.duration!!
                sectionDuration += projectInOrigin
                sections.add(this)
            }
        }
    }

    draftData.apply {
        this.sections = sections
        this.systemParam = systemParam
        this.videoMetaData = videoMetaData
    }
    // The callback is called directly, so it has run by the time this function returns.
    val toJson2 = JsonUtil.t2Json2(draftData)
    convertCallback(toJson2)
}

fun getVisionTrackData(mediaItemEntities: MutableList<MediaItemEntity>?): VisionTrack {
   return VisionTrack().apply {
       this.visionTrackMaterials
       VisionTrackMaterial().run {
           mediaItemEntities?.forEachIndexed { index, mediaItemEntity ->
               // 视频轨道素材暂未填充
           }
       }
    }
}

fun getAudioTrackData(voiceConfig: MutableList<SentenceText>): AudioTrack {
   return AudioTrack().apply {
       this.audioTrackMaterials
       AudioTrackMaterial().run {
           voiceConfig.forEachIndexed { index, voiceText ->
               // 音频轨道素材暂未填充
           }
       }
   }
}

fun getSectionTimeLineData(
        audioTrackData: AudioTrack?,
        visionTrackData: VisionTrack?
): SectionTimeline = SectionTimeline().apply {
    this.audioTrack = audioTrackData
    this.visionTrack = visionTrackData
}
