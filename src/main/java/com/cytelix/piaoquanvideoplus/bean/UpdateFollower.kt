/*
 * Mutable follower record whose fields all have defaults, so it can be built with no arguments.
 */
package com.cytelix.piaoquanvideoplus.bean

data class UpdateFollower (
    var avatarUrl: String = "",
    var vipStatus: Int = 0,
    var isFollowed: Boolean = false,
    var nickName: String = "",
    var uid: Int = 0,
    var isBothFollow: Boolean = false,
    var updated: Int = 0,
    var lastTimestamp: Long = 0
)
