package com.cytelix.piaoquanvideoplus.bean.message

/**
 * 一次分享各子消息的未读数（message/sharespace/getUnReadInfo）
 */
data class ShareSpaceUnreadInfo(
    val playCount: Int = 0,
    val shareCount: Int = 0,
    val favoriteCount: Int = 0,
    val commentCount: Int = 0
)
