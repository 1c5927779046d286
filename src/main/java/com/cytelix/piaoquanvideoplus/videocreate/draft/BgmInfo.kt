package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.cytelix.piaoquanvideoplus.util.getDp

/**
 * 描述:  卡点视频草稿草稿bgm实体
 */
data class BgmInfo(
        val musicId: String? = null,
        val originType: Int? = null,
        val selectVoiceType: Int? = null,
        var rhythmMusicSpeed: Int = getDp(2)
)
