package com.cytelix.core.player.task

/**
 * 跳转类型
 */
enum class SeekType {

    /**
     * 精确seek
     */
    PRECISE,

    /**
     * 基于关键帧的seek
     */
    KEYFRAME
}
