/*
 * Lists the community endpoints as form-encoded Retrofit POST methods returning RxJava 1
 * Observables of CoreResponse: topic subscription, topic and video feeds, search, creation, share
 * links and update counts. Feed methods that take pageSource give it a fixed default per screen,
 * so callers normally leave it out. CommunityService passes page numbers and ids straight through.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.bean.CommunityUpdateInfo
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import rx.Observable

interface CommunityApi {
    /**
     * 保存用户个性化信息
     * @param gender 性别
     * @param age 年龄
     */
    @FormUrlEncoded
    @POST("community/user/personalized/saveUserPersonalizedInfo")
    fun saveUserPersonalizedInfo(
        @Field("gender") gender: Int?,
        @Field("age") age: Int?
    ): Observable<CoreResponse<String>>

    /**
     * 获取话题推荐列表
     */
    @FormUrlEncoded
    @POST("community/topic/recommend")
    fun getTopicRecommendList(@Field("placeholder") placeholder: String = ""): Observable<CoreResponse<List<TopicInfo>>>


    /**
     * 订阅话题
     * @param topicId 话题id
     */
    @FormUrlEncoded
    @POST("community/topic/subscribe")
    fun topicSubscribe(
        @Field("topicId") topicId: String,
        @Field("subscribeUid") subscribeUid: Int
    ): Observable<CoreResponse<String>>

    /**
     * 取消订阅
     * @param topicId 话题id
     */
    @FormUrlEncoded
    @POST("community/topic/unsubscribe")
    fun topicUnSubscribe(
        @Field("topicId") topicId: String,
        @Field("subscribeUid") subscribeUid: Int
    ): Observable<CoreResponse<String>>

    /**
     * 获取话题内容热门（这是所属的话题分类，不是指的热门推荐）
     */
    @FormUrlEncoded
    @POST("community/topic/content/hotlist")
    fun topicHotList(
        @Field("topicId") topicId: Int,
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("pageSource") pageSource: String = "hotTopicDetailPage"
    ): Observable<CoreResponse<List<VideoBean>>>

    /**
     * 获取话题内容最新的（这是所属的话题分类，不是指的热门推荐）
     */
    @FormUrlEncoded
    @POST("community/topic/content/newlist")
    fun topicNewList(
        @Field("topicId") topicId: Int,
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("pageSource") pageSource: String = "newTopicDetailPage"
    ): Observable<CoreResponse<List<VideoBean>>>


    /**
     * 获取话题首页热门
     */
    @FormUrlEncoded
    @POST("community/topic/hotlist")
    fun homeTopicHotList(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
    ): Observable<CoreResponse<List<TopicInfo>>>


    /**
     * 获取关注列表
     */
    @FormUrlEncoded
    @POST("community/following/list")
    fun followList(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("pageSource") pageSource: String = "followPage"
    ): Observable<CoreResponse<List<VideoBean>>>

    /**
     * 获取发现首页列表
     */
    @FormUrlEncoded
    @POST("community/recommend/list")
    fun homeRecommendList(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("pageSource") pageSource: String = "recommendPage"
    ): Observable<CoreResponse<List<VideoBean>>>


    /**
     * 获取视频详情推荐列表
     * @Field("videoId") videoId 当前正在播放的视频ID
     */
    @FormUrlEncoded
    @POST("community/recommend/relatedList")
    fun detailRecommendList(
        @Field("topicId") topicId: Int?,
        @Field("videoId") videoId: Int,
        @Field("pageSource") pageSource: String = "videoDetailPage"
    ): Observable<CoreResponse<List<VideoBean>>>

    /**
     * Sends its single dummy argument under the key place, not placeholder; with the default it
     * posts an empty place value.
     */
    @FormUrlEncoded
    @POST("community/init/feed")
    fun communityInitFeed(@Field("place") placeholder: String = ""): Observable<CoreResponse<String>>

    /**
     * Unlike the topic feeds, this posts only the id and expects a single TopicInfo back.
     */
    @FormUrlEncoded
    @POST("community/topic/detail")
    fun communityTopicDetail(@Field("topicId") topicId: Int): Observable<CoreResponse<TopicInfo>>

    /**
     * Returns videos, not TopicInfo, despite the topic path; pageSource defaults to
     * joinedTopicPage.
     */
    @FormUrlEncoded
    @POST("community/topic/mySubscribedList")
    fun mySubscribedList(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("pageSource") pageSource: String = "joinedTopicPage"
    ): Observable<CoreResponse<List<VideoBean>>>

    /**
     * Returns paged topics and sends no pageSource field, unlike the video feeds.
     */
    @FormUrlEncoded
    @POST("community/topic/recommendForPublish")
    fun recommendForPublish(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int
    ): Observable<CoreResponse<List<TopicInfo>>>


    /**
     * Posts topicName together with the page pair and receives TopicInfo entries.
     */
    @FormUrlEncoded
    @POST("community/topic/search")
    fun topicSearch(
        @Field("topicName") topicName: String,
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int
    ): Observable<CoreResponse<List<TopicInfo>>>

    /**
     * Posts only the name and receives the TopicInfo the server returns for it.
     */
    @FormUrlEncoded
    @POST("community/topic/create")
    fun createTopic(@Field("topicName") topicName: String): Observable<CoreResponse<TopicInfo>>

    /**
     * The link comes back as a plain String inside CoreResponse.
     */
    @FormUrlEncoded
    @POST("community/share/getTopicH5Link")
    fun getTopicH5Link(@Field("topicId") topicId: Int): Observable<CoreResponse<String>>

    /**
     * topicId may be null, in which case only videoId is posted.
     */
    @FormUrlEncoded
    @POST("community/share/getVideoH5Link")
    fun getVideoH5Link(
        @Field("videoId") videoId: Int,
        @Field("topicId") topicId: Int?
    ): Observable<CoreResponse<String>>

    /**
     * pageTab is the only field, and the reply is a CommunityUpdateInfo; CommunityService reaches
     * this through getUpdateNumber.
     */
    @FormUrlEncoded
    @POST("community/tips/updateNumber")
    fun updateNumber(
        @Field("pageTab") pageTab: Int
    ): Observable<CoreResponse<CommunityUpdateInfo>>
}
