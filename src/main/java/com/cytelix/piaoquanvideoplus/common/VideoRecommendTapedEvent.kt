package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean

/**
 * 点击了推荐视频事件
 * recommendVideoIndex 被点击的推荐视频的位置
 */
data class VideoRecommendTapedEvent(
        val currentPageEntity: VideoPageEntity,
        val videoBean: VideoBean,
        val recommendVideoIndex: Int
)
