package com.cytelix.piaoquanvideoplus.common

/**
 * 微信转发事件
 */
data class VideoShareWechatEvent(
        //视频对象的Id
        var videoId: Int,
        val payload: String
)
