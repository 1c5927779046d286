package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity

/**
 * 开始播放事件
 * 包含视频所在页面
 */
data class VideoPlayedEvent(
        val currentPageEntity: VideoPageEntity
)
