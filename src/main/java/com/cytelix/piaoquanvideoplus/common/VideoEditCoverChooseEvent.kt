package com.cytelix.piaoquanvideoplus.common

/**
 * 选择了封面后发送的事件
 */
data class VideoEditCoverChooseEvent(val videoId: Int, val coverImagePath: String)
