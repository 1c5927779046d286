package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity

/**
 * 描述:  卡点视频草稿草稿实体
 */
data class CardPointDraftInfo(

        val bgmInfo: BgmInfo,

        val mediaItemEntities: MutableList<MediaItemEntity> = mutableListOf()
)
