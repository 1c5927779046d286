package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean

/**
 * 执行推荐视频开始计时事件
 * currentPageEntity 当前页面
 */
data class VideoRecommendStartCountEvent(
        val currentPageEntity: VideoPageEntity,
        val videoBean: VideoBean,
        val recommendVideoIndex: Int
)
