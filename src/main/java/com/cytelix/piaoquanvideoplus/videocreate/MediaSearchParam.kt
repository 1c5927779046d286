package com.cytelix.piaoquanvideoplus.videocreate

/**
 * 搜索媒体资源
 */

data class MediaSearchParam(
    val query: String,
    val pageNum: Int = 1,
    val pageSize: Int = 10,
)
