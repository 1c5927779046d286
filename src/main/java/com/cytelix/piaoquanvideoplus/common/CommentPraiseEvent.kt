package com.cytelix.piaoquanvideoplus.common

//评论点赞事件
data class CommentPraiseEvent(
    val commentId: String,
    val commentType: Int,
    val praiseStatus:Int = 1
)
