package com.cytelix.piaoquanvideoplus.musicvideoplus.view

/**
 * 卡点预览的加载动画：就是播放 gif 的 PQGifPlayerView（startPlayer/stopPlayer）
 */
typealias PQLoadingView = PQGifPlayerView
