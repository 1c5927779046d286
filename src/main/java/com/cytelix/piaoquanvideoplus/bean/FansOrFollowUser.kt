/*
 * Mutable fan or follow list entry in which every field has a default, so it can be built empty.
 */
package com.cytelix.piaoquanvideoplus.bean

data class FansOrFollowUser(
    var avatarUrl: String = "",
    var vipStatus: Int = 0,
    var isFollowed: Boolean = false,
    var subscribeStatus: Int = 0,
    var nickName: String = "",
    var uid: Int = 0,
    var isBothFollow: Boolean = false,
    var lastTimestamp: Long = 0L
)
