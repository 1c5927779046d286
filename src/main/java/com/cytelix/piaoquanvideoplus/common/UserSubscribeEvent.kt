/*
 * Event data carrying a target user id and its follow status; the id is mutable.
 */
package com.cytelix.piaoquanvideoplus.common

data class UserSubscribeEvent(
        /** 收藏目标id*/
        var targetUid: Int,
        /** 关注状态0未关注1已关注*/
        val subscribeStatus: Int
)
