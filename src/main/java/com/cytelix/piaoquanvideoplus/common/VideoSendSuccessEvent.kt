package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.bean.VideoBean

/**
 * 发送成功事件
 */
data class VideoSendSuccessEvent(
        val uploadId: String,
        val videoBean: VideoBean
)
