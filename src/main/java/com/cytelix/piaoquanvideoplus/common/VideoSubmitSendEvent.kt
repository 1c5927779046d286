package com.cytelix.piaoquanvideoplus.common

/**
 * 提交事件
 */
data class VideoSubmitSendEvent(
        val uploadId: String
)
