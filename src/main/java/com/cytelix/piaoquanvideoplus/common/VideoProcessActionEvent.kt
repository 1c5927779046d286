package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.bean.VideoBean

/**
 * 视频操作事件
 * @param toast 是否显示操作提示
 * @param action 操作类型
 */
data class VideoProcessActionEvent(
        val videoBean: VideoBean,
        val action: Int,
        val toast: Boolean = true
)
