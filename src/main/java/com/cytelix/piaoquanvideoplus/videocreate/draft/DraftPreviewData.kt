/*
 * Bundles what a draft preview needs: its parts, background music, global render info, download
 * state, video metadata and draft id. The type defaults to LOCAL_SUCCEED, and the metadata and id
 * default to null.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean

data class DraftPreviewData(
    var createParts: List<CreatePart>?,
    // bgm
    var bgmInfo: BgMusicBean?,
    var createGlobalInfo: CreateGlobalInfo?,
    var type: DownloadType? = DownloadType.LOCAL_SUCCEED,
    var videoMetaData: VideoMetaData? = null,
    val draftId: String? = null,
)
