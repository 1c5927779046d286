/*
 * Carries one card-point result: its type, optional tempo points or skip drawer data, and optional
 * merge info, all mutable.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus

import com.cytelix.core.entity.TempoJsonConfig
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.videocreate.media.CardPointPreviewPlayer

data class HandleVideoResult(
    var type: CardPointType,
    var tempos: ArrayList<TempoJsonConfig>? = null, // 节奏点数据
    var skips: ArrayList<CardPointPreviewPlayer.DrawerData>? = null, // 跳点数据
    var muxterInfo: MuxerInfo? = null // 合成信息
)
