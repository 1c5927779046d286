/*
 * Posted on EventBus once a follow or unfollow reply arrives; followed holds the new state.
 */
package com.cytelix.piaoquanvideoplus.common

data class FollowedEvent(var targetUid: Int, val followed: Boolean)
