package com.cytelix.piaoquanvideoplus.bean.message

/**
 * 消息模块未读数（message/getUnReadInfo）
 * @param fansCount 粉丝未读数
 * @param enjoyCount 喜欢未读数
 * @param shareCount 分享未读数
 * @param commentCount 评论未读数
 * @param noticeCount 通知未读数
 * @param sharespaceCount 分享动态未读数（底部tab只显示红点）
 */
data class UnReadInfo(
    val fansCount: Int = 0,
    val enjoyCount: Int = 0,
    val shareCount: Int = 0,
    val commentCount: Int = 0,
    val noticeCount: Int = 0,
    val sharespaceCount: Int = 0
)
