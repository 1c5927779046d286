package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService

/**
 * @description: 补充草稿数据额外存储
 */
data class ExDraftData(
    var type: DraftHandleService.HandleType = DraftHandleService.HandleType.SAVE_LOCAL_CACHE,
    var bgmInfo: BgMusicBean? = null,
    var createGlobalInfo: CreateGlobalInfo? = null,
    var versionCode: Int = 0,
    var title: String? = "",
    var draftId: String? = "",
    var coverUrl: String? = "",
    var updateTimestamp: String? = "",
    var fromScene: Int = 2,
    var copyType: Int? = null,
    var originProjectId: String? = null
)
