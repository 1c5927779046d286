package com.cytelix.piaoquanvideoplus.common

/**
 * 播放错误参数
 */
data class PlayErrorParams(
    val what: Int,
    val extra: Int,
    val url: String,
    val videoId: Int,
    val hasRetry: Boolean,
    val errorLog: String
)
