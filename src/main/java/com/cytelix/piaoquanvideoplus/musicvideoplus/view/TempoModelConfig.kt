package com.cytelix.piaoquanvideoplus.musicvideoplus.view

/**
 * 模式配置
 * @param tempos 全部节拍选择数组
 * @param customTempo 最后选中的节拍配置
 * @param selectKeyTempo 弹窗输入的节拍配置
 */
data class TempoModelConfig(var tempos:MutableList<TempoConfig>,var customTempo:TempoConfig? = null,var selectKeyTempo:TempoConfig? = null)
