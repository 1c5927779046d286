/*
 * Declares Retrofit POST endpoints that return RxJava Observables of CoreResponse. The two user
 * endpoints send form-encoded fields, while getAllVideos posts with no body parameters.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.api

import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.CardPointUserInfo
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoItem
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

interface MusicVideoApi {
    /**
     * 获取所有视频
     */
    @POST("rhythmapp/homepage/getAllVideos")
    fun getAllVideos(): Observable<CoreResponse<List<VideoItem>>>

    /**
     * 获取个人信息
     */
    @FormUrlEncoded
    @POST("rhythmapp/user/getMypageUserInfo")
    fun getMypageUserInfo(@Field("targetUid") targetUid: Int): Observable<CoreResponse<CardPointUserInfo>>

    /**
     * 获取用户视频列表
     */
    @FormUrlEncoded
    @POST("rhythmapp/user/listUserVideos")
    fun listUserVideos(@Field("targetUid") targetUid: Int,
                       @Field("pageNum") pageNum: Int,
                       @Field("pageSize") pageSize: Int): Observable<CoreResponse<List<VideoBean>>>
}
