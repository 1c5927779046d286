package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.google.gson.annotations.SerializedName

/**
 * @param id: 音频资源 ID
 * @param materialUrl: 音频资源 URL
 * @param duration: 音频资源时长
 * @param produceVoiceConfig: 在使用了合成语音的情况下的合成时产生的配置
 * @param timelineIn: 音为视频裁剪的起始时间
 * @param timelineOut: 音为视频裁剪的截止时间
 * @param type: 音频资源类型
 * @param voiceType: 合成语音音色
 * @param bgmInfo: BGM 音频资源（属于音频资源）信息
 * @param volumeGain: 音频资源的增益
 */
data class AudioTrackMaterial(
        var id: Long? = null,
        var materialUrl: String? = null,
        var duration: Long? = 0L,
        var produceVoiceConfig: ProduceVoiceConfig? = null,
        var timelineIn: Long? = 0L,
        var timelineOut: Long? = 0L,
        var type: String? = null,
        var voiceType: String? = null,
        var bgmInfo: BgmInfo? = null,
        var volumeGain: Float? = 1f,
        @SerializedName(value = "in")
        var startTime: Long? = 0L,
        @SerializedName(value = "out")
        var endTime: Long? = 0L,
)
