package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBean

//评论发送事件
data class CommentSendEvent(
    val videoId:Int,
    val from:Int,
    val replyType:Int,
    val commentBean: CommentBean? = null,
    val secondCommentBean: SecondCommentBean? = null
)
