/*
 * Describes one draft segment whose times are in FUS (1 s = 1000000), keeping its extension data
 * as a JSON string that is read and written through JsonUtil as a SectionExtData object.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.cytelix.piaoquanvideoplus.util.JsonUtil

/**
 * Des：分段
 *
 **/
data class Section(
    var addAutoEffect: Int? = 0, //是否已自动添加过转场/玻璃/滤镜 1是
    var duration: Long = 0L, //分段时长，单位:FUS。1s = 1000000 - 100w
    var projectTimelineIn: Long? = 0L, //在轨道上开始位置时间，同开始位置
    var projectTimelineOut: Long? = 0L, //在轨道上结束位置时间，同结束位置
    var sectionExtData: String? = null, //预留扩展字段
    var sectionIndex: Int? = 0, //分段id 从1开始
    var sectionText: String? = null, //分段文案文本
    var sectionTimeline: SectionTimeline? = null,
    var sectionType: String? = "normal", //normal正常片段 black黑场片段 origin原始片段
    var timeline: Int? = 0 // 分段轨道素材中。0是视频素材，1是音频素材
) {
    /**
     * Parses sectionExtData on every read, so edits to the returned object persist only if passed
     * back to setSectionExDataObj.
     */
    val sectionExtDataObj: SectionExtData?
        get() = JsonUtil.json2Bean<SectionExtData>(sectionExtData, SectionExtData::class.java)

    fun setSectionExDataObj(sectionExtData: SectionExtData?) {
        this.sectionExtData = JsonUtil.t2Json2(sectionExtData);
    }
}
