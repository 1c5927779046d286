/*
 * Declares how editor create parts become stored draft data: sections from a parts list, system
 * parameters from a version code, and video metadata from cover, duration, title, size and canvas
 * values. build turns a whole dispatch message into a String.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.draft.Section
import com.cytelix.piaoquanvideoplus.videocreate.draft.SystemParam
import com.cytelix.piaoquanvideoplus.videocreate.draft.VideoMetaData
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import java.util.concurrent.CopyOnWriteArrayList

interface ICreateParts2SData {
    fun getSections(createParts: CopyOnWriteArrayList<CreatePart>): MutableList<Section>
    fun getSystemParam(versionCode: Int?): SystemParam
    fun build(draftProject: DispatchDraftHandleMessage): String
    fun getVideoMetaData(
        coverUrl: String,
        duration: Long,
        title: String,
        videoHeight: Int,
        videoWith: Int,
        canvasType: Int
    ): VideoMetaData
}
