package com.cytelix.piaoquanvideoplus.bean

/**
 * 穿山甲配置数据类
 */
data class PangleConfigData(
    val installChannel: String,
    val codes: List<AdCodeConfig>
)
