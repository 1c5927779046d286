/*
 * Declares the Retrofit endpoints for draft boxes, project records and a few lookups used while
 * editing (voice, background music, material owner). Calls come in two shapes: RxJava 1
 * Observables that send the request when subscribed, and raw Call objects that the caller must
 * execute or enqueue itself. save/syncSave and getSdata/syncGetSdata hit the same paths in both
 * shapes. Retrofit drops a nullable @Field or @Query argument from the request when it is null,
 * which is how optional values are left out.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.bean.User
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.VoiceData
import com.cytelix.piaoquanvideoplus.videocreate.draft.ListUserDraftBoxItem
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface DraftApi {
    /**
     * draftboxId is non-null here, so the field is always posted; syncSave on the same path lets
     * it be left out.
     */
    @FormUrlEncoded
    @POST("producevideo/draftbox/save")
    fun save(
        @Field("draftboxId") draftboxId: String,
        @Field("title") title: String,
        @Field("coverUrl") coverUrl: String,
        @Field("sdata") sdata: String
    ): Observable<CoreResponse<String>>

    /**
     * Same path as save, but returned as a Call; when draftboxId is null the form carries no
     * draftboxId field at all.
     */
    @FormUrlEncoded
    @POST("producevideo/draftbox/save")
    fun syncSave(
        @Field("draftboxId") draftboxId: String? = null,
        @Field("title") title: String,
        @Field("coverUrl") coverUrl: String,
        @Field("sdata") sdata: String
    ): Call<CoreResponse<String>>

    /**
     * @param draftboxId 草稿主键
     * @param title 草稿标题
     * @param coverUrl 封面链接
     * @param sdata 草稿json
     * @param fromScene 草稿来源场景
     * @param copyType 复制场景
     * @param originProjectId 复制草稿源工程ID
     */
    @FormUrlEncoded
    @POST("producevideo/draftbox/save/v2")
    fun syncSaveV2(
        @Field("draftboxId") draftboxId: String? = null,
        @Field("title") title: String,
        @Field("coverUrl") coverUrl: String,
        @Field("sdata") sdata: String,
        @Field("fromScene") fromScene: Int,
        @Field("copyType") copyType: Int? = null,
        @Field("originProjectId") originProjectId: String? = null
    ): Call<CoreResponse<ListUserDraftBoxItem>>

    @FormUrlEncoded
    @POST("producevideo/draftbox/copy")
    fun copy(
        @Field("draftboxId") draftboxId: String,
        @Field("title") title: String,
        @Field("copyType") copyType: Int
    ): Observable<CoreResponse<String>>

    /**
     * Starts from a project id instead of a draft id, and returns the new draft item rather than a
     * String as copy does.
     */
    @FormUrlEncoded
    @POST("producevideo/draftbox/copyFromProject")
    fun copyFromProject(
        @Field("projectId") projectId: String,
        @Field("title") title: String,
        @Field("copyType") copyType: Int
    ): Observable<CoreResponse<ListUserDraftBoxItem>>

    /**
     * Paging takes a Long timestamp and a page size instead of a page index.
     */
    @FormUrlEncoded
    @POST("producevideo/draftbox/listUserDraftbox")
    fun listUserDraftbox(
        @Field("lastTimestamp") lastTimestamp: Long,
        @Field("pageSize") pageSize: Int
    ): Observable<CoreResponse<List<ListUserDraftBoxItem>>>

    @POST("producevideo/draftbox/countUserDraftbox")
    fun countUserDraftbox(): Observable<CoreResponse<Int>>

    /**
     * All ids travel in one form field, so the caller must join them into the single string the
     * server parses.
     */
    @FormUrlEncoded
    @POST("producevideo/draftbox/deleteMulti")
    fun deleteDraftsInBulk(@Field("draftboxIds") draftboxIds: String): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("producevideo/draftbox/getSdata")
    fun getSdata(@Field("draftboxId") draftboxId: String): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("producevideo/draftbox/getSdata")
    fun syncGetSdata(@Field("draftboxId") draftboxId: String):Call<CoreResponse<String>>

    /**
     * The path is voice/getVoiceInfo and the voice key goes in the query string, not a form body.
     */
    @GET("producevideo/voice/getVoiceInfo")
    fun getSpeakerInfo(@Query("voice") voice: String): Call<CoreResponse<VoiceData>>

    /**
     * Either value may be null and a null one is dropped from the URL, e.g. getBgmInfo("m1", null)
     * requests getBgmInfo?musicId=m1.
     */
    @GET("producevideo/bgm/v2/getBgmInfo")
    fun getBgmInfo(
        @Query("musicId") musicId: String?,
        @Query("originType") originType: Int?
    ): Call<CoreResponse<VideoChooseMusicBean>>

    @FormUrlEncoded
    @POST("producevideo/material/getMaterialOwnerUserInfo")
    fun getMaterialOwnerUserInfo(
        @Field("materialId") materialId: String
    ): Call<CoreResponse<User>>

    @FormUrlEncoded
    @POST("producevideo/draftbox/updateTitle")
    fun updateTitle(
        @Field("draftboxId") draftboxId: String,
        @Field("title") title: String
    ): Observable<CoreResponse<ListUserDraftBoxItem>>

    /**
     * Only fromScene is required; each null argument is omitted from the form, so the server sees
     * only the fields supplied.
     */
    @FormUrlEncoded
    @POST("producevideo/saveProject")
    fun saveProject(
        @Field("projectId") projectId: String? = null,
        @Field("draftboxId") draftboxId: String? = null,
        @Field("ossObjectKey") ossObjectKey: String? = null,
        @Field("videoId") videoId: Long? = null,
        @Field("sdata") sdata: String? = null,
        @Field("rhythmMode") rhythmMode: Int? = null,
        @Field("fromScene") fromScene: Int
    ): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("producevideo/updateProject")
    fun updateProject(
        @Field("projectId") projectId: String,
        @Field("produceStatus") produceStatus: Int
    ): Observable<CoreResponse<String>>

    /**
     * The Kotlin parameter sData still posts under the lowercase form key sdata.
     */
    @FormUrlEncoded
    @POST("producevideo/updateProjectSdata")
    fun updateProjectSdata(
        @Field("projectId") projectId: String,
        @Field("sdata") sData: String
    ): Observable<CoreResponse<String>>
}
