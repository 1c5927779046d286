package com.cytelix.core.export

/**
 * Picks the muxer PQAVExport builds; only SPEED maps to one there.
 */
enum class ExportType {
    //倍速
    SPEED,
    //跳速
    SKIP,
    //纯音频输出
    ONLY_MUSIC,
}
