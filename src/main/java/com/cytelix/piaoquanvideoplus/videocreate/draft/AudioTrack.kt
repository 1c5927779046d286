/*
 * Draft model of an audio track: its materials, track count and duration, all nullable.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

data class AudioTrack(
    /**
     * 音频资源数组
     */
    var audioTrackMaterials: MutableList<AudioTrackMaterial>? = null,
    /**
     * 音频资源轨道数
     */
    var count: Int? = null,
    /**
     * 音轨的时长
     */
    var duration: Long? = null,
)
