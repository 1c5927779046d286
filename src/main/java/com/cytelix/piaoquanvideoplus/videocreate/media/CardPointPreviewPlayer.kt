/*
 * Value types and a listener for beat-point preview. DrawerData places a stretch of one album item
 * on the whole timeline, SplitResult says how one video is cut, and OnPlayerListener reports taps
 * on the container and the first ready frame.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem

/**
 * 卡点预览：素材按卡点切成的绘制片段（DrawerData），视频拆分结果与预览回调
 */
class CardPointPreviewPlayer {

    /**
     * 一个绘制片段：albumMediaItem 在整条时间线上占 [startTimeOfAll, endTimeOfAll]，
     * 从素材自身的 startPlayTime 开始播放（endPlayTime 为素材内的结束点，0 表示未指定）
     */
    data class DrawerData(
        val albumMediaItem: AlbumMediaItem,
        var startTimeOfAll: Long,
        var endTimeOfAll: Long,
        var startPlayTime: Long,
        var endPlayTime: Long = 0L
    )

    /**
     * 一个视频拆成 splitCount 段，每段在视频内相隔 splitDuration
     */
    data class SplitResult(val splitCount: Long, val splitDuration: Long)

    interface OnPlayerListener {
        /** 点击预览区域：暂停/继续 */
        fun onContainerClicked()

        /** 第一帧已准备好 */
        fun onFirstFramePrepared()
    }
}
