/*
 * Declares the Retrofit endpoints for user features: profile headers and video collections, login
 * and logout, verification codes, follow and subscribe actions, push registration and reporting,
 * and WeChat OAuth lookups. A proxy built from this interface turns each call into an HTTP request
 * against the base URL it was created with, and returns an RxJava Observable of the parsed reply.
 * Most endpoints are form-encoded POSTs whose @Field strings name the wire keys, and most replies
 * are wrapped in CoreResponse. deviceInfo sends an object body instead, and the two WeChat calls
 * are GETs that return their bean directly. Because the paths are relative, the proxy's base URL
 * decides which server each call reaches.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.http.CoreResponse
import com.cytelix.module.http.http.RequestBody
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.bean.FakeUserAccount
import com.cytelix.piaoquanvideoplus.bean.FansOrFollowUser
import com.cytelix.piaoquanvideoplus.bean.GroupBean
import com.cytelix.piaoquanvideoplus.bean.RecommendUser
import com.cytelix.piaoquanvideoplus.bean.UserInfoExt
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.bean.WXAccessTokenInfo
import com.cytelix.piaoquanvideoplus.bean.WXUserInfo
import com.cytelix.piaoquanvideoplus.database.model.UserModel
import com.cytelix.piaoquanvideoplus.videocreate.bean.BaseConfig

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface UserApi {


    @FormUrlEncoded
    @POST("user/info/homepageHead")
    fun getHomepagehead(@Field("targetUid") targetUid: Int): Observable<CoreResponse<UserMainHeaderBean>>

    @FormUrlEncoded
    @POST("videoCollection/loadUserVideoCollections")
    fun loadUserVideoCollections(@Field("targetUid") targetUid: Int): Observable<CoreResponse<List<GroupBean>>>

    /**
     * Pages by a lastTimestamp cursor, whereas loadHotVideosByCollectionId pages by page number.
     */
    @FormUrlEncoded
    @POST("video/v2/loadLatelyVideosByCollectionId")
    fun loadLatelyVideosByCollectionId(@Field("videoCollectionId") videoCollectionId: Int, @Field("targetUid") targetUid: Int, @Field("lastTimestamp")
    lastTimestamp: Long, @Field("pageSize")
                                       pageSize: Int): Observable<CoreResponse<List<VideoBean>>>

    /**
     * The Kotlin parameter pageNum is sent under the form key pageNo.
     */
    @FormUrlEncoded
    @POST("video/v2/loadHotVideosByCollectionId")
    fun loadHotVideosByCollectionId(@Field("videoCollectionId") videoCollectionId: Int, @Field("targetUid") targetUid: Int, @Field("pageNo")
    pageNum: Int, @Field("pageSize")
                                    pageSize: Int): Observable<CoreResponse<List<VideoBean>>>

    /**
     * Takes no parameters and is not form-encoded, so the POST carries no fields.
     */
    @retrofit2.http.POST("frontConfig/getBaseConfig")
    fun getBaseConfig(): Observable<CoreResponse<BaseConfig>>

    @FormUrlEncoded
    @POST("checkIndetifyCode")
    fun checkIndetifyCode(@Field("uid") uid: Int, @Field("codeId")
    codeId: Int, @Field("indetifyCode") indetifyCode: String): Observable<CoreResponse<String>>

    /**
     * The reply carries an Int, unlike checkIndetifyCode, whose reply carries a String.
     */
    @FormUrlEncoded
    @POST("sendIndetifyCode")
    fun sendIndetifyCode(@Field("uid") uid: Int, @Field("phoneNumber")
    phoneNumber: String): Observable<CoreResponse<Int>>

    /**
     * The leading slash makes Retrofit resolve this path against the host root and drop any path
     * in the base URL. The map is serialized as a request body by the configured converter rather
     * than sent as form fields.
     */
    @POST("/push/collect/deviceInfo")
    fun deviceInfo(@Body requestBody: RequestBody<Map<String, Any>>): Observable<CoreResponse<String>>

    /**
     * All five values are sent as form fields, and a successful reply carries a UserModel.
     */
    @FormUrlEncoded
    @POST("login/app")
    fun login(@Field("pageSource") pageSource: String, @Field("unionid") unionid: String, @Field("openId")
    openId: String, @Field("nickName") nickName: String, @Field("avatarUrl") avatarUrl: String): Observable<CoreResponse<UserModel>>

    @FormUrlEncoded
    @POST("logout/app")
    fun userLogout(@Field("token") token: String): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("user/info/update")
    fun updateAvatarNick(@Field("nickName") nickName: String, @Field("avatarUrl") avatarUrl: String): Observable<CoreResponse<String>>

    /**
     * The three size fields and cardType are sent as plain ints, so their ranges are set by the
     * server.
     */
    @FormUrlEncoded
    @POST("user/info/getRecommendUserCard")
    fun getRecommendUserCard(@Field("targetUid") targetUid: Int, @Field("recommendSize") recommendSize: Int, @Field("tagSize")
    tagSize: Int, @Field("picSize")
                             picSize: Int, @Field("cardType") cardType: Int): Observable<CoreResponse<List<RecommendUser>>>


    /**
     * Kotlin fills in the defaults before Retrofit sees the call, so appid and secret are read
     * from AppConstants on every call and grant_type is the OAuth2 value "authorization_code".
     * Java callers must pass all four. The reply is parsed straight into WXAccessTokenInfo without
     * a CoreResponse wrapper.
     */
    @GET("oauth2/access_token")
    fun getWXAccessTokenInfo(@Query("code") code: String, @Query("appid") appid: String = AppConstants.get().wxAppId, @Query("secret") secret: String = AppConstants.get().wxAppSecret, @Query("grant_type") grant_type: String = "authorization_code"): Observable<WXAccessTokenInfo>


    /**
     * Also returns its bean directly, without CoreResponse, and sends the token and openid as
     * query parameters.
     */
    @GET("userinfo")
    fun getWxUserInfo(@Query("access_token") access_token: String, @Query("openid") openid: String): Observable<WXUserInfo>


    /**
     * Annotation order does not matter to Retrofit; this POST is form-encoded like the others.
     */
    @POST("push/action/report")
    @FormUrlEncoded
    fun pushActionReport(@Field("pushId") pushId: Int, @Field("pushTargetType") pushTargetType: Int,
                         @Field("pushBrand") pushBrand: String, @Field("pushTargetId") pushTargetId: String,
                         @Field("bizParam") bizParam: String,
                         @Field("pushReportType") pushReportType: String): Observable<CoreResponse<String>>

    @POST("push/device/addOrUpdate")
    @FormUrlEncoded
    fun pushTokenAddOrUpdate(@Field("brand") brand: String, @Field("registerId") registerId: String): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("user/info/getMobile")
    fun getMobile(@Field("accessToken") accessToken: String): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("comment/updelete")
    fun upDelete(@Field("videoId") videoId: Int, @Field("commentId") commentId: String): Observable<CoreResponse<String>>

    /**
     * Fans, follows, subscribers and fans' subscribers all page the same way, by a lastTimestamp
     * cursor of type Long and a pageSize.
     */
    @FormUrlEncoded
    @POST("user/fans")
    fun getFans(@Field("lastTimestamp") lastTimestamp: Long, @Field("pageSize")
    pageSize: Int): Observable<CoreResponse<List<FansOrFollowUser>>>

    @FormUrlEncoded
    @POST("user/idols")
    fun getFollows(@Field("lastTimestamp") lastTimestamp: Long, @Field("pageSize")
    pageSize: Int): Observable<CoreResponse<List<FansOrFollowUser>>>

    @FormUrlEncoded
    @POST("user/subscribe")
    fun subscribeUser(@Field("targetUid") targetUid: Int, @Field("pageSource") pageSource: String, @Field("extParams") extParams: String): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("user/unfollow")
    fun unFollowUser(@Field("targetUid") targetUid: Int, @Field("pageSource") pageSource: String, @Field("extParams") extParams: String): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("user/info/unFollowUid")
    fun unInterestUser(@Field("unFollowUid") unFollowUid: Int): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("user/unsubscribe")
    fun unsubscribeUser(@Field("targetUid") targetUid: Int, @Field("pageSource") pageSource: String, @Field("extParams") extParams: String): Observable<CoreResponse<String>>

    /**
     * Unlike subscribe, unfollow and unsubscribe, follow also sends actionPosition along with
     * pageSource and extParams.
     */
    @FormUrlEncoded
    @POST("user/follow")
    fun followUser(@Field("targetUid") targetUid: Int, @Field("pageSource") pageSource: String, @Field("actionPosition") actionPosition: String, @Field("extParams") extParams: String): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("user/info/saveExtInfo")
    fun saveExtInfo(@Field("type") type: Int, @Field("introduction") introduction: String): Observable<CoreResponse<String>>


    @FormUrlEncoded
    @POST("user/info/getUserStatus")
    fun getUserStatus(@Field("uid") uid: Int): Observable<CoreResponse<Int>>

    /**
     * targetUid is a Long here, whereas the other endpoints use Int. Because extParams has no
     * default and comes after the defaulted returnEmptyCollection, Kotlin callers must pass
     * extParams by name to keep the default of 0.
     */
    @FormUrlEncoded
    @POST("user/info/getUserInfoExt")
    fun getUserInfoExt(@Field("targetUid") targetUid: Long, @Field("returnEmptyCollection") returnEmptyCollection: Int = 0, @Field("extParams") extParams: String): Observable<CoreResponse<UserInfoExt>>


    @FormUrlEncoded
    @POST("user/info/getBaseUserInfo")
    fun getBaseUserInfo(@Field("targetUid") targetUid: Int): Observable<CoreResponse<UserModel>>

    @FormUrlEncoded
    @POST("user/mySubscribes")
    fun getSubscribers(@Field("lastTimestamp") lastTimestamp: Long, @Field("pageSize")
    pageSize: Int): Observable<CoreResponse<List<FansOrFollowUser>>>

    @FormUrlEncoded
    @POST("user/otherSubscribes")
    fun getFansSubscribers(@Field("lastTimestamp") lastTimestamp: Long, @Field("pageSize")
    pageSize: Int): Observable<CoreResponse<List<FansOrFollowUser>>>

    /**
     * accountType is passed straight through, and the reply carries a FakeUserAccount.
     */
    @FormUrlEncoded
    @POST("user/virtual/app/generateVirtualUser")
    fun generateVirtualUser(@Field("accountType") accountType: Int): Observable<CoreResponse<FakeUserAccount>>


    /**
     * 添加模拟数据
     */
    @FormUrlEncoded
    @POST("user/info/addMockData")
    fun addMockData(@Field("mockType") mockType: String, @Field("originValue") originValue: String, @Field("mockedValue") mockedValue: String, @Field("mockBeginTime") mockBeginTime: Long, @Field("mockEndTime") mockEndTime: Long, @Field("token") token: String, @Field("loginToken") loginToken: String): Observable<CoreResponse<Boolean>>

}
