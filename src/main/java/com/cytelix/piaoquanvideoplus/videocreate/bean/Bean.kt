/*
 * Builds the parameters used when a project is produced again, or re-entered, from a VideoBean.
 * Missing beans or fields become "" for ids stored as text and 0 for the video id.
 */
package com.cytelix.piaoquanvideoplus.videocreate.bean

import com.cytelix.piaoquanvideoplus.bean.VideoBean

fun buildReProduceParamsFromVideo(videoBean: VideoBean?): ReProduceParams = ReProduceParams(
    videoBean?.produceProjectDataV2?.projectId ?: "",
    if (videoBean?.produceProjectDataV2?.rootProjectId.isNullOrEmpty()) {
        videoBean?.produceProjectDataV2?.projectId ?: ""
    } else {
        videoBean?.produceProjectDataV2?.rootProjectId ?: ""
    },
    videoBean?.id ?: 0
)

fun getReEntranceExtParams(videoBean: VideoBean?, clickedVideoId: Int? = null): Map<String, Any> {
    val extParams = mutableMapOf<String, Any>()
    extParams["videoId"] = videoBean?.id ?: 0
    extParams["projectId"] = videoBean?.produceProjectDataV2?.projectId ?: ""
    extParams["parentProjectId"] = videoBean?.produceProjectDataV2?.parentProjectId ?: ""
    extParams["rootProjectId"] = videoBean?.produceProjectDataV2?.rootProjectId ?: ""
    // The clicked id is added only when it is given, so callers that pass null get a map without
    // that key.
    clickedVideoId?.let { extParams["clickedVideoId"] = it }
    return extParams
}
