package com.cytelix.piaoquanvideoplus.common

/**
 * 朋友圈转发事件
 */
data class VideoShareMomentsEvent(
        //视频对象的Id
        var videoId: Int,
        val payload: String
)
