/*
 * Wraps DraftApi in a process-wide singleton so callers reach draft and project endpoints without
 * touching Retrofit. Each method builds the API through createProduceApi and forwards its
 * arguments. Methods returning an Observable pipe it through schedulersAndHandleResult, which
 * turns CoreResponse<T> into ResponseDataWrapper<T>. Methods returning a Call hand back the raw
 * Retrofit Call, so the caller must execute or enqueue it and read CoreResponse itself. Some
 * methods add defaults or rename parameters, so these signatures differ from the interface.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.CoreResponse
import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.piaoquanvideoplus.bean.User
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.util.schedulersAndHandleResult
import com.cytelix.piaoquanvideoplus.videocreate.VoiceData
import com.cytelix.piaoquanvideoplus.videocreate.draft.ListUserDraftBoxItem
import kotlin.LazyThreadSafetyMode
import retrofit2.Call
import rx.Observable

class DraftService {

    companion object {
        /**
         * Built on first access under a lock, so concurrent first callers share one object. The
         * getter of this property compiles to getInstance() on the JVM, which is why the function
         * below is renamed to instanceOf for Java, avoiding a signature clash.
         */
        val instance: DraftService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DraftService()
        }

        /** The form Kotlin callers use. */
        @JvmName("instanceOf")
        fun getInstance(): DraftService = instance
    }

    /**
     * Every public method routes through here, so changing the host or the boolean passed to
     * HttpService.createApi affects all draft calls at once.
     */
    private fun <T : Any> createProduceApi(clazz: Class<T>): T {
        return  HttpService.createApi(clazz, "https://clipapi.example/longvideoapi/",true)
    }

    /**
     * The default draftboxId is an empty string, not null, so the field is still posted; syncSave
     * defaults to null and omits it.
     */
    fun save (draftboxId: String = "", title: String, coverUrl: String, sdata: String): Observable<ResponseDataWrapper<String>>{
        val observable =  createProduceApi(DraftApi::class.java).save(draftboxId, title, coverUrl, sdata)
        return observable.schedulersAndHandleResult()
    }

    fun syncSave (draftboxId: String? = null, title: String, coverUrl: String, sdata: String)
            : Call<CoreResponse<String>>{
        return createProduceApi(DraftApi::class.java).syncSave(draftboxId, title, coverUrl, sdata)
    }

    /**
     * fromeSceneType defaults to 2 and is posted as the fromScene field. For example,
     * syncSaveV2(title = "t", coverUrl = "c", sdata = "{}") posts title, coverUrl, sdata and
     * fromScene=2, while the null draftboxId, copyType and originProjectId are left out.
     */
    fun syncSaveV2(
        draftboxId: String? = null,
        title: String,
        coverUrl: String,
        sdata: String,
        fromeSceneType: Int = 2,
        copyType: Int? = null,
        originProjectId: String? = null
    ): Call<CoreResponse<ListUserDraftBoxItem>> {
        // This runs when the Call is built, even if it is never executed, and sdata is not
        // included in the log line.
        LogUtils.d(
            "remoteSaveV2",
            "draftboxId=$draftboxId title=$title coverUrl=$coverUrl copyType=$copyType" +
                " originProjectId=$originProjectId fromeSceneType=$fromeSceneType"
        )
        return createProduceApi(DraftApi::class.java).syncSaveV2(
            draftboxId,
            title,
            coverUrl,
            sdata,
            fromeSceneType,
            copyType,
            originProjectId
        )
    }

    fun listUserDraftbox (lastTimestamp: Long, pageSize: Int): Observable<ResponseDataWrapper<List<ListUserDraftBoxItem>>>{
         return createProduceApi(DraftApi::class.java).listUserDraftbox(lastTimestamp, pageSize).schedulersAndHandleResult()
    }

    fun countUserDraftbox (): Observable<ResponseDataWrapper<Int>>{
        return createProduceApi(DraftApi::class.java).countUserDraftbox().schedulersAndHandleResult()
    }

    fun deleteDraftsInBulk (draftboxIds: String): Observable<ResponseDataWrapper<String>>{
        return createProduceApi(DraftApi::class.java).deleteDraftsInBulk(draftboxIds).schedulersAndHandleResult()
    }

    fun getSData (draftboxId: String): Observable<ResponseDataWrapper<String>>{
        return createProduceApi(DraftApi::class.java).getSdata(draftboxId).schedulersAndHandleResult()
    }

    /**
     * Returns an unexecuted Call; a Retrofit Call runs only once, so a retry needs clone().
     */
    fun syncGetSData (draftboxId: String): Call<CoreResponse<String>>{
        return createProduceApi(DraftApi::class.java).syncGetSdata(draftboxId)
    }

    fun getSpeakerInfo(voice: String): Call<CoreResponse<VoiceData>> {
        return createProduceApi(DraftApi::class.java).getSpeakerInfo(voice)
    }
    fun getBgmInfo(musicId: String?,originType: Int?): Call<CoreResponse<VideoChooseMusicBean>> {
        return createProduceApi(DraftApi::class.java).getBgmInfo(musicId,originType)
    }

    fun getMaterialOwnerUserInfo(materialId: String): Call<CoreResponse<User>> {
        return createProduceApi(DraftApi::class.java).getMaterialOwnerUserInfo(materialId)
    }

    fun copyDraft (draftboxId: String, title: String, copyType: Int): Observable<ResponseDataWrapper<String>>{
        return createProduceApi(DraftApi::class.java).copy(draftboxId, title, copyType).schedulersAndHandleResult()
    }

    fun copyFromProject(
        projectId: String,
        title: String,
        copyType: Int
    ): Observable<ResponseDataWrapper<ListUserDraftBoxItem>> {
        return createProduceApi(DraftApi::class.java).copyFromProject(projectId, title, copyType)
            .schedulersAndHandleResult()
    }

    /**
     * Renaming uses the updateTitle endpoint and yields the updated draft item.
     */
    fun renameDraft (draftboxId: String, title: String): Observable<ResponseDataWrapper<ListUserDraftBoxItem>>{
        return createProduceApi(DraftApi::class.java).updateTitle(draftboxId, title).schedulersAndHandleResult()
    }

    /**
     * Parameter order differs from DraftApi.saveProject: here type precedes rhythmMode, and the
     * call below passes rhythmMode ahead of type, which becomes fromScene with default 2.
     * Positional callers must follow this method's order, not the interface's.
     */
    fun saveProject(projectId: String? = null, draftboxId: String? = null, ossObjectKey: String? = null, videoId: Long? = null, sdata: String? = null, type: Int = 2, rhythmMode: Int? = null): Observable<ResponseDataWrapper<String>>{
        return createProduceApi(DraftApi::class.java).saveProject(projectId, draftboxId, ossObjectKey, videoId, sdata, rhythmMode, type).schedulersAndHandleResult()
    }

    fun updateProject(projectId: String, produceStatus: Int): Observable<ResponseDataWrapper<String>> {
        return createProduceApi(DraftApi::class.java).updateProject(projectId, produceStatus).schedulersAndHandleResult()
    }

    fun updateProjectSData(projectId: String, sData: String): Observable<ResponseDataWrapper<String>>{
        return createProduceApi(DraftApi::class.java).updateProjectSdata(projectId, sData).schedulersAndHandleResult()
    }
}
