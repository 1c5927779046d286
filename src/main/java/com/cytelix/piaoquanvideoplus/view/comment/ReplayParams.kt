package com.cytelix.piaoquanvideoplus.view.comment

/**
 * 回复评论时传递的参数
 */
data class ReplayParams(
    var videoId: Int = 0,
    var replyType: Int = -1,
    var content: String = "",
    var topCommentId: String = "",
    var repliedNickName: String? = "",
    var repliedCommentId: String? = "", // 被回复的评论ID
    var replyFrom: Int = 1, // 回复来源
    var moreContent: String = "" // 展开输入框里的内容
)
