package com.cytelix.piaoquanvideoplus.common

import kotlin.annotation.AnnotationRetention

/**
 * 视频交互行为类型
 */
@Retention(AnnotationRetention.SOURCE)
annotation class VideoActionType
