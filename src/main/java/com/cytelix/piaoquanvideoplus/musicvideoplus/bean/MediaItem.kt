/*
 * Serializable media source with a fixed path, type and size.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.bean

import java.io.Serializable

/**
 * 视频数据源
 */
data class MediaItem(
        // 数据源路径
        val path: String,
        // 类型
        val type: String,
        // 宽度
        val width: Int,
        // 高度
        val height: Int
) : Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it. It
     * starts at 0.
     */
    var duration: Int = 0

}
