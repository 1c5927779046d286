package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean

/**
 * 推荐视频加载事件
 */
data class VideoRecommendLoadEvent(
        val currentPageEntity: VideoPageEntity,
        var recommendVideos: List<VideoBean>
)
