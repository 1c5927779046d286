/*
 * Event data carrying a topic id and its new subscribe status.
 */
package com.cytelix.piaoquanvideoplus.common

data class TopicSubscribeEvent(
        /** 收藏目标id*/
        val topicId: Int,
        /** 关注状态0未关注1已关注*/
        val subscribeStatus: Int
)
