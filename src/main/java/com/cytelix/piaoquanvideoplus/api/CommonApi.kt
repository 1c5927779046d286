/*
 * Describes the common statistics and configuration endpoints as Retrofit methods, each returning
 * an RxJava 1 Observable of CoreResponse; CommonService obtains an implementation and adds result
 * handling on top.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.bean.CommonDataConfig

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

/**
 * Paths have no leading slash, so Retrofit resolves them under the path of the base URL given to
 * HttpService.createApi, not at the host root. eventData and extParams travel as plain strings, so
 * any structure must be encoded before the call, as CommonService does with Gson.
 */
interface CommonApi {

    /**
     * 通用事件上报
     * @param logType 日志来源类型
     * @param eventId 事件id
     * @param eventData 事件数据，如需扩展，请使用json
     */
    @FormUrlEncoded
    @POST("statistics/uploadLogFromFrontend")
    fun commonReport(
        @Field("logType") logType: Long,
        @Field("eventId") eventId: Int,
        @Field("eventData") eventData: String,
        @Field("extParams") extParams: String,
        @Field("pageSource") pageSource: String
    ): Observable<CoreResponse<String>>

    /**
     * 按钮点击事件上报
     *
     * @param buttonType 按钮类型
     * @param buttonStatus 按钮状态
     */
    @FormUrlEncoded
    @POST("statistics/uploadClickInfo")
    fun buttonClickReport(
        @Field("pageSource") pageSource: String,
        @Field("buttonType") buttonType: String,
        @Field("buttonStatus") buttonStatus: Int,
        @Field("extParams") extParams: String
    ): Observable<CoreResponse<String>>

    /**
     * 获取通用配置列表接口
     * param: itemBelong 所属分类
     */
    @GET("common/loadCommonDataConfig")
    fun loadCommonDataConfig(@Query("itemBelong") itemBelong: String):
        Observable<CoreResponse<List<CommonDataConfig>>>

}
