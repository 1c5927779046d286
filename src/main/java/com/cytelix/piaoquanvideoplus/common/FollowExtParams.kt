package com.cytelix.piaoquanvideoplus.common

/**
 * 关注相关的拓展参数
 */
data class FollowExtParams(
        var recommendBaseUid: Int = 0,
        val videoId : Int
)
