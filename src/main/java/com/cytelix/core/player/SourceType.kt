package com.cytelix.core.player

/**
 * The player track a source feeds; its values are the keys of mSource.
 */
enum class SourceType {
    MEDIA, //多轨道
    CARD_POINT_MEDIA, //卡点播放器
    GLOBAL_AUDIO; //全局声音
}
