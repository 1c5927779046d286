package com.cytelix.piaoquanvideoplus.common

/**
 * 切换 红包的显示和隐藏
 */
data class RedPacketVisibleToggleEvent(val hide: Boolean)
