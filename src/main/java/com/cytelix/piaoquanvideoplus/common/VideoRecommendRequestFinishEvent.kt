package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.bean.VideoBean

/**
 * 请求到推荐视频列表的事件
 */
data class VideoRecommendRequestFinishEvent(
        val id: Int,
        var recommendVideos: List<VideoBean>
)
