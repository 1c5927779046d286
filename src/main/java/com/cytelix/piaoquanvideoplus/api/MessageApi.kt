/*
 * Declares the Retrofit endpoints for the message module; every call returns an RxJava 1
 * Observable of CoreResponse, so nothing is sent until it is subscribed. The normal-message calls
 * share one body class, MessageNormalBody, and the first four also share the
 * ArrayList<NormalMessage> response type, so the path alone selects the server action.
 * reportStation is the only form-encoded call: its seven fields are all non-null, so every one is
 * always posted.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.http.CoreResponse
import com.cytelix.module.http.http.RequestBody
import com.cytelix.piaoquanvideoplus.bean.message.MessageNormalBody
import com.cytelix.piaoquanvideoplus.bean.message.NormalMessage
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceMessage
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceSubMessage
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceSubMsgCountInfo
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceUnreadInfo
import com.cytelix.piaoquanvideoplus.bean.message.UnReadInfo
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

/**
 * Message endpoints mostly post JSON through a RequestBody wrapper. The share-space calls take an
 * untyped MutableMap, so their keys and value types are not checked at compile time; a misspelled
 * key still compiles.
 */
interface MessageApi {
    /* 删除信息*/
    @POST("message/delete")
    fun deleteMessage(@Body messageNormalBody: RequestBody<MessageNormalBody>):Observable<CoreResponse<ArrayList<NormalMessage>>>

    /* 信息模块 - 获取未读和已读信息*/
    @POST("message/normal/list")
    fun normalList(@Body messageNormalBody: RequestBody<MessageNormalBody>):Observable<CoreResponse<ArrayList<NormalMessage>>>

    /* 信息模块 - 按类型设置消息为已读*/
    @POST("message/normal/readAllByMsgType")
    fun readAllByMsgType(@Body messageNormalBody: RequestBody<MessageNormalBody>):Observable<CoreResponse<ArrayList<NormalMessage>>>

    /* 设置信息的已读状态*/
    @POST("message/normal/read")
    fun setMessageItemReadStatus(@Body messageNormalBody: RequestBody<MessageNormalBody>):Observable<CoreResponse<ArrayList<NormalMessage>>>

    /* 获取我的信息未读状态*/
    @POST("message/getUnReadInfo")
    fun getUnReadInfo(@Body requestBody: RequestBody<MessageNormalBody>):Observable<CoreResponse<UnReadInfo>>

    /* 获取共享消息子消息列表*/
    @POST("message/sharespace/sub/list")
    fun getShareSpaceSubList(@Body requestBody: RequestBody<MutableMap<String,Any>>):Observable<CoreResponse<List<ShareSpaceSubMessage>>>

    /* 信息模块 - 获取共享空间消息列表*/
    @POST("message/sharespace/list")
    fun shareSpaceList(@Body requestBody: RequestBody<MutableMap<String,Any>>):Observable<CoreResponse<List<ShareSpaceMessage>>>

    /* 信息模块 - 设置共享空间子消息全部已读*/
    @POST("message/sharespace/readAllBySubMsgType")
    fun readAllBySubMsgType(@Body requestBody: RequestBody<MutableMap<String,Any>>):Observable<CoreResponse<String>>

    /* 信息模块 - 获取共享空间未读消息数*/
    @POST("message/sharespace/getUnReadInfo")
    fun shareSpaceUnReadInfo(@Body requestBody: RequestBody<MutableMap<String,Any>>):Observable<CoreResponse<ShareSpaceUnreadInfo>>

    /* 信息模块 - 设置共享空间消息全部已读*/
    @POST("message/sharespace/readAll")
    fun shareSpaceReadAll(@Body requestBody: RequestBody<MutableMap<String,Any>>):Observable<CoreResponse<Int>>

    /* 信息模块 - 删除共享空间信息*/
    @POST("message/sharespace/deleteRecord")
    fun shareSpaceDeleteRecord(@Body requestBody: RequestBody<MutableMap<String,Any>>):Observable<CoreResponse<String>>

    /* 信息模块 - 根据分享ID将消息设置为已读*/
    @POST("message/sharespace/readAllByShareId")
    fun readAllByShareId(@Body requestBody: RequestBody<MutableMap<String,Any>>):Observable<CoreResponse<String>>

    /**
     * Returns sub-message count data for the share space. Like the other map-bodied calls here,
     * the keys it needs are fixed only by agreement with the server.
     */
    @POST("message/sharespace/getSubCountInfo")
    fun getSubCountInfo(@Body requestBody: RequestBody<MutableMap<String,Any>>):Observable<CoreResponse<ShareSpaceSubMsgCountInfo>>
    /* 全站-信息卡片上报*/
    @FormUrlEncoded
    @POST("message/report/station")
    fun reportStation(
        @Field("messageType")
        messageType: Int,
        @Field("actionType")
        actionType: String,
        @Field("messageSubType")
        messageSubType: Int,
        @Field("messageIds")
        messageIds: String,
        @Field("eventData")
        eventData: String,
        @Field("extParams")
        extParams: String,
        @Field("readStatus")
        readStatus: Int,
    ): Observable<CoreResponse<String>>

}
