package com.cytelix.piaoquanvideoplus.common

/**
 * 播放卡顿数据模型
 */
data class PlaySlowParams(
    val pageSource: String,

    val url: String,

    val videoId: Int = 0,

    val position: Int,

    val networkType: String, // 当前网络连接类型

    val duration: Int // 视频时长
)
