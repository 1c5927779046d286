package com.cytelix.piaoquanvideoplus.bean.message

import com.cytelix.piaoquanvideoplus.util.ExposureBean

/**
 * 消息页的分享动态：一次分享（shareId）的视频和对它感兴趣的用户
 * @param bizActionUserDatas 行为用户（最近的在前）
 * @param userCount 行为用户总数
 * @param readStatus 1 已读，其他未读
 */
data class ShareSpaceMessage(
    val shareId: String = "",
    val relVideoData: RelVideoData,
    val bizActionUserDatas: List<BizActionUserData> = emptyList(),
    val userCount: Int = 0,
    val createTimeDesc: String = "",
    var readStatus: Int = 0
) : ExposureBean()
