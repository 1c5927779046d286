package com.cytelix.piaoquanvideoplus.musicvideoplus.view

/**
 * 节奏变化配置
 */
data class RhythmChangeConfig(
    /**
     * 节奏列表
     */
    var rhyLists: List<String>,
    /**
     * 选中的节奏
     */
    var selectRhy: String
)
