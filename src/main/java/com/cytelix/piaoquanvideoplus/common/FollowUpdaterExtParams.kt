/*
 * Holds a button index and the followed user's id, both defaulting to 0.
 */
package com.cytelix.piaoquanvideoplus.common

data class FollowUpdaterExtParams(
    var buttonIndex: Int = 0,
    var followUserId: Int = 0
)
