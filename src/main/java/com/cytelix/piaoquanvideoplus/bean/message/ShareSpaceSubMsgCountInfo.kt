package com.cytelix.piaoquanvideoplus.bean.message

/**
 * 分享动态详情各子消息的总数（message/sharespace/getSubCountInfo）
 * @param playTotalCount 观看
 * @param shareTotalCount 分享
 * @param enjoinTotalCount 喜欢
 * @param commentTotalCount 评论
 */
data class ShareSpaceSubMsgCountInfo(
    val playTotalCount: Int = 0,
    val shareTotalCount: Int = 0,
    val enjoinTotalCount: Int = 0,
    val commentTotalCount: Int = 0
)
