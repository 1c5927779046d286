package com.cytelix.piaoquanvideoplus.videocreate.draft

/**
 *
 * Des：分段timestamp，记录本分段的视频素材，全局参数，文本工程等信息
 *
 **/
data class SectionTimeline(
    var audioTrack: AudioTrack? = null,
    var visionTrack: VisionTrack? = null
)
