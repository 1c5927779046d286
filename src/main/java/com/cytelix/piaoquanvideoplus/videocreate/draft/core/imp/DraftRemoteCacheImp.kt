/*
 * Implements the remote draft cache by calling DraftService.instance and executing each returned
 * call at once, so every method holds its caller's thread until the server answers or the call
 * throws. The retrofit Response is returned unchanged. HTTP status checks and unwrapping
 * CoreResponse are left to the caller.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp

import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.api.DraftService
import com.cytelix.piaoquanvideoplus.bean.User
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.VoiceData
import com.cytelix.piaoquanvideoplus.videocreate.draft.IDraftRemoteCache
import com.cytelix.piaoquanvideoplus.videocreate.draft.ListUserDraftBoxItem

import retrofit2.Response

/**
 * remote 缓存数据通过接口进行读写；
 *
 * 均为同步请求；
 */
class DraftRemoteCacheImp : IDraftRemoteCache {
    override fun remoteSave(
        draftboxId: String?,
        title: String,
        coverUrl: String,
        sdata: String
    ): Response<CoreResponse<String>> {
        // draftboxId may be null and is passed through as is; the server reply carries a String
        // payload.
        return DraftService.instance.syncSave(
            draftboxId = draftboxId,
            title = title,
            sdata = sdata,
            coverUrl = coverUrl
        ).execute()
    }

    override fun remoteSaveV2(
        draftboxId: String?,
        title: String,
        coverUrl: String,
        sdata: String,
        copyType: Int?,
        originProjectId: String?,
        fromeSceneType: Int
    ): Response<CoreResponse<ListUserDraftBoxItem>> {
        // Unlike remoteSave, the reply carries a ListUserDraftBoxItem and also forwards the copy
        // type, origin project and scene type.
        return DraftService.instance.syncSaveV2(
            draftboxId = draftboxId,
            title = title,
            sdata = sdata,
            coverUrl = coverUrl,
            fromeSceneType = fromeSceneType,
            copyType = copyType,
            originProjectId = originProjectId
        ).execute()
    }

    override fun getSDataByDraftId(draftboxId: String): Response<CoreResponse<String>> {
        // Reads back the stored sdata string for one draft box.
        return DraftService.instance.syncGetSData(draftboxId).execute()
    }

    override fun getSpeakerInfo(voice: String): Response<CoreResponse<VoiceData>> {
        // Looks up voice details for the given voice key.
        return DraftService.instance.getSpeakerInfo(voice).execute()
    }

    override fun getMaterialOwnerUserInfo(materialId: String): Response<CoreResponse<User>> {
        // Fetches the user who owns the given material.
        return DraftService.instance.getMaterialOwnerUserInfo(materialId).execute()
    }

    override fun getBgmInfo(
        musicId: String,
        originType: Int?
    ): Response<CoreResponse<VideoChooseMusicBean>> {
        // originType may be null and is forwarded unchanged.
        return DraftService.instance.getBgmInfo(musicId,originType).execute()
    }
}
