/*
 * Mutable user summary where every field has a default, so it can be built with no arguments.
 */
package com.cytelix.piaoquanvideoplus.bean

data class WxUserInfoSimpleVO(
    var avatarUrl: String = "",
    var fans: Int = 0,
    var idols: Int = 0,
    var isFollowed: Boolean = false,
    var nickName: String = "",
    var tagNames: String = "",
    var vipStatus: Int = 0,
    var playCountFormatStr: String = "",
    var uid: Int = 0,
    var videos: Int = 0
)
