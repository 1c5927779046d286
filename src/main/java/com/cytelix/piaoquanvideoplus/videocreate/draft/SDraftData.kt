/*
 * Models a draft as sections, system parameters and video metadata, and can produce the JSON of an
 * empty draft.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.cytelix.piaoquanvideoplus.util.JsonUtil

/**
 * Des：草稿模型
 *
 **/
data class SDraftData(
    var sections: MutableList<Section>? = null,
    var systemParam: SystemParam? = null,
    var videoMetaData: VideoMetaData? = null
) {

    //生成一个空的草稿json
    fun getDefaultSDataJson(): String {
        // Builds a fresh instance, so the caller's own sections and parameters never affect the
        // result.
        val sDraftData = SDraftData()
        sDraftData.videoMetaData = VideoMetaData()
        sDraftData.systemParam = SystemParam(
            canvasRatio = 2,
        )
        sDraftData.sections = mutableListOf()
        return JsonUtil.t2Json2(sDraftData)
    }
}
