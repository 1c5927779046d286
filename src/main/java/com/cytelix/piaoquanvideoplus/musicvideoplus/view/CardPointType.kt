package com.cytelix.piaoquanvideoplus.musicvideoplus.view

/**
 * 卡点模式；index 是 CardPointFunLayout 里的 tab 位置（tab 共 3 个），IMAGES 为全图片循环模式，不占 tab
 */
enum class CardPointType(val index: Int) {
    TEMPO(0),
    SKIP(1),
    MUSIC(2),
    IMAGES(3)
}
