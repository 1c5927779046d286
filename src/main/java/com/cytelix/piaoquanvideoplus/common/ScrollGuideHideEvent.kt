package com.cytelix.piaoquanvideoplus.common

/**
 * 隐藏引导图片事件
 */

data class ScrollGuideHideEvent(var position: Int = 0)
