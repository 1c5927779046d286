package com.cytelix.piaoquanvideoplus.common

/**
 * 通知停止红包动画的Event
 */
data class StopRedPacketShakingAnimation(
        val stop: Boolean = true
)
