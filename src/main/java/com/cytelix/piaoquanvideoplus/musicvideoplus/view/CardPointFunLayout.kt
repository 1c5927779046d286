package com.cytelix.piaoquanvideoplus.musicvideoplus.view

/**
 * 自定义模式的开始/结束标记值
 */
const val CUSTOM_TEMPO_MARK = 69905.0
const val CUSTOM_SKIP_MARK = 83012.0
const val CUSTOM_ONLY_IMAGE_MARK = 78643.0

/**
 * Each start mark has a matching end mark; keep every value distinct.
 */
const val CUSTOM_TEMPO_END_MARK = 87381.0
const val CUSTOM_SKIP_END_MARK = 74274.0
const val CUSTOM_ONLY_IMAGE_END_MARK = 91750.0

const val TEMPO_TAG = "速率转换"
