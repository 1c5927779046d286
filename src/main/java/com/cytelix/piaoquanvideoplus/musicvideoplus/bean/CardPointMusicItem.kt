/*
 * Describes a music clip by its path and time range, and serializes itself to JSON.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.bean

import com.cytelix.piaoquanvideoplus.util.JsonUtil

/**
 * If not given, startTime is 0 and endTime is Long.MAX_VALUE.
 */
data class CardPointMusicItem(
        var path: String,
        var startTime: Long = 0,
        var endTime: Long = Long.MAX_VALUE) {

        // 转对象为json字符串
        fun toJson(): String {
                return JsonUtil.t2Json2(this)
        }
}
