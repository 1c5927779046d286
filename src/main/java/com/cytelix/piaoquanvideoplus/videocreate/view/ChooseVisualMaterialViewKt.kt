/*
 * Thresholds and the log tag read by ChooseVisualMaterialView's limit check, highlight check and
 * logging.
 */
@file:JvmName("ChooseVisualMaterialViewKt")

package com.cytelix.piaoquanvideoplus.videocreate.view

const val MIN_TOTAL_DURATION = Int.MAX_VALUE
const val MAX_SELECTED_MATERIAL_COUNT = Int.MAX_VALUE
const val MIN_SELECTED_PHOTO_MATERIAL_COUNT = 2
const val MIN_SELECTED_VISUAL_MATERIAL_COUNT = 1
const val VIDEO_POINT_TAG = "video_point"
