package com.cytelix.piaoquanvideoplus.common

/**
 * 视频启播耗时
 */
data class PlayStartCostTime(
    val duration: Long,
    val url: String,
    val proxyEnable: Int = 0,
    val videoId: Int = 0,
)
