/*
 * Declares synchronous remote calls for drafts: saving draft data with a title and cover, reading
 * stored data back by draft id, and looking up a material's owner, speaker details and background
 * music. Each returns a Retrofit Response wrapping CoreResponse, so callers check both HTTP status
 * and payload.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.bean.User
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.VoiceData
import retrofit2.Response
import java.io.IOException

/**
 * @description: 草稿后台存储接口
 */
interface IDraftRemoteCache {

    @Throws(IOException::class)
    fun remoteSave(
        draftboxId: String? = null,
        title: String,
        coverUrl: String,
        sdata: String
    ): Response<CoreResponse<String>>

    /**
     * Adds copy details and a scene type defaulting to 2, and returns a draft box item instead of
     * a string.
     */
    @Throws(IOException::class)
    fun remoteSaveV2(
        draftboxId: String? = null,
        title: String,
        coverUrl: String,
        sdata: String,
        copyType: Int? = null,
        originProjectId: String? = null,
        fromeSceneType: Int = 2
    ): Response<CoreResponse<ListUserDraftBoxItem>>

    @Throws(IOException::class)
    fun getMaterialOwnerUserInfo(materialId: String): Response<CoreResponse<User>>

    @Throws(IOException::class)
    fun getSDataByDraftId(draftboxId: String): Response<CoreResponse<String>>

    @Throws(IOException::class)
    fun getSpeakerInfo(voice: String): Response<CoreResponse<VoiceData>>

    fun getBgmInfo(musicId: String, originType: Int? = null): Response<CoreResponse<VideoChooseMusicBean>>
}
