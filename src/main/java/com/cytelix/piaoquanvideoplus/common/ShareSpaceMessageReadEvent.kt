package com.cytelix.piaoquanvideoplus.common

/**
 * 空间消息-分享消息已读的Event
 */
data class ShareSpaceMessageReadEvent(val shareId: String)
