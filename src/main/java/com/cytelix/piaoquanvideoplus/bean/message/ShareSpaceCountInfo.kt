package com.cytelix.piaoquanvideoplus.bean.message

/**
 * 描述个人主页区域的数据实体类
 * @param commentCount 评论总数
 * @param favoriteCount 点赞总数
 * @param playCount 观看总数
 * @param shareCount 分享总数
 */
data class ShareSpaceCountInfo(
    val commentCount: Int = 0,
    val favoriteCount: Int = 0,
    val playCount: Int = 0,
    val shareCount: Int = 0
){
    /**
     * True when any count is above zero; all zeros or negatives count as empty.
     */
    fun isNotEmpty() = commentCount > 0 || favoriteCount > 0 || playCount > 0 || shareCount > 0
}
