/*
 * Gives callers community requests that are ready to subscribe to. Each method obtains a
 * CommunityApi implementation for a fixed base URL, forwards its arguments, and pipes the result
 * through schedulersAndHandleResult so callers receive ResponseDataWrapper. No state is kept
 * between calls apart from the lazily built shared instance in the companion. Arguments the
 * wrapper does not expose, such as pageSource, fall back to the defaults declared in CommunityApi.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.bean.CommunityUpdateInfo
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.util.schedulersAndHandleResult

import kotlin.LazyThreadSafetyMode

import rx.Observable

class CommunityService {

    /**
     * Every method calls this again instead of storing the implementation; the boolean flag is
     * forwarded to HttpService unchanged.
     */
    private fun <T> createCommunityApi(clazz: Class<T>): T = HttpService
        .createApi(clazz, "https://speed.videoapp.example/longvideoapi/", true)

    /**
     * A null gender or age is forwarded as null, so that field is dropped from the form.
     */
    fun saveUserPersonalizedInfo(gender: Int?, age: Int?): Observable<ResponseDataWrapper<String>> {
        return createCommunityApi(CommunityApi::class.java)
            .saveUserPersonalizedInfo(gender, age).schedulersAndHandleResult()
    }

    /**
     * Relies on the empty placeholder default of the API method.
     */
    fun getTopicRecommendList(): Observable<ResponseDataWrapper<List<TopicInfo>>> {
        return createCommunityApi(CommunityApi::class.java)
            .getTopicRecommendList().schedulersAndHandleResult()
    }

    /**
     * topicId is a String here, although the topic feeds use Int ids.
     */
    fun topicSubscribe(topicId: String, subscribeUid: Int): Observable<ResponseDataWrapper<String>> {
        return createCommunityApi(CommunityApi::class.java)
            .topicSubscribe(topicId, subscribeUid).schedulersAndHandleResult()
    }

    fun topicUnSubscribe(topicId: String, subscribeUid: Int): Observable<ResponseDataWrapper<String>> {
        return createCommunityApi(CommunityApi::class.java)
            .topicUnSubscribe(topicId, subscribeUid)
            .schedulersAndHandleResult()
    }

    /**
     * pageSource is not forwarded, so the request carries hotTopicDetailPage.
     */
    fun topicHotList(
        topicId: Int,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createCommunityApi(CommunityApi::class.java)
            .topicHotList(topicId, pageNum, pageSize)
            .schedulersAndHandleResult()
    }

    /**
     * Same as topicHotList, but this hits the new-list path and sends newTopicDetailPage.
     */
    fun topicNewList(
        topicId: Int,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createCommunityApi(CommunityApi::class.java)
            .topicNewList(topicId, pageNum, pageSize)
            .schedulersAndHandleResult()
    }


    /**
     * pageNum and pageSize pass through unchecked; pageSource defaults to followPage.
     */
    fun followList(
        pageNum: Int,
        pageSize: Int
    ): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createCommunityApi(CommunityApi::class.java)
            .followList(pageNum, pageSize)
            .schedulersAndHandleResult()
    }


    /**
     * Called with no arguments, this asks for page 1 with 10 items.
     */
    fun homeRecommendList(
        pageNum: Int = 1,
        pageSize: Int = 10,
    ): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createCommunityApi(CommunityApi::class.java)
            .homeRecommendList(pageNum, pageSize)
            .schedulersAndHandleResult()
    }

    /**
     * Uses the same defaults of 1 and 10; this endpoint sends no pageSource.
     */
    fun homeTopicHotList(
        pageNum: Int = 1,
        pageSize: Int = 10,
    ): Observable<ResponseDataWrapper<List<TopicInfo>>> {
        return createCommunityApi(CommunityApi::class.java)
            .homeTopicHotList(pageNum, pageSize)
            .schedulersAndHandleResult()
    }

    fun detailRecommendList(
        videoId: Int,
        topicId: Int?,
    ): Observable<ResponseDataWrapper<List<VideoBean>>> {
        // The wrapper takes videoId first, but the API declares topicId first, so the arguments
        // are reordered on this call.
        return createCommunityApi(CommunityApi::class.java)
            .detailRecommendList(topicId, videoId)
            .schedulersAndHandleResult()
    }

    /**
     * Posts an empty place field and returns the server's String result.
     */
    fun communityInitFeed(): Observable<ResponseDataWrapper<String>> {
        return createCommunityApi(CommunityApi::class.java)
            .communityInitFeed().schedulersAndHandleResult()
    }

    fun communityTopicDetail(topicId: Int): Observable<ResponseDataWrapper<TopicInfo>> {
        return createCommunityApi(CommunityApi::class.java)
            .communityTopicDetail(topicId).schedulersAndHandleResult()
    }

    /**
     * Returns videos, with pageSource joinedTopicPage taken from the API default.
     */
    fun mySubscribedList(pageNum: Int, pageSize: Int): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createCommunityApi(CommunityApi::class.java)
            .mySubscribedList(pageNum, pageSize).schedulersAndHandleResult()
    }

    fun recommendForPublish(pageNum: Int, pageSize: Int): Observable<ResponseDataWrapper<List<TopicInfo>>> {
        return createCommunityApi(CommunityApi::class.java)
            .recommendForPublish(pageNum, pageSize).schedulersAndHandleResult()
    }

    fun topicSearch(
        topicName: String,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResponseDataWrapper<List<TopicInfo>>> {
        return createCommunityApi(CommunityApi::class.java)
            .topicSearch(topicName, pageNum, pageSize).schedulersAndHandleResult()
    }

    fun createTopic(topicName: String): Observable<ResponseDataWrapper<TopicInfo>> {
        return createCommunityApi(CommunityApi::class.java)
            .createTopic(topicName).schedulersAndHandleResult()
    }

    fun getTopicH5Link(topicId: Int): Observable<ResponseDataWrapper<String>> {
        return createCommunityApi(CommunityApi::class.java)
            .getTopicH5Link(topicId).schedulersAndHandleResult()
    }

    /**
     * topicId defaults to null, which leaves it out of the request.
     */
    fun getVideoH5Link(videoId: Int, topicId: Int? = null): Observable<ResponseDataWrapper<String>> {
        return createCommunityApi(CommunityApi::class.java)
            .getVideoH5Link(videoId, topicId).schedulersAndHandleResult()
    }

    /**
     * Named differently from the API method it calls, updateNumber.
     */
    fun getUpdateNumber(pageTab: Int): Observable<ResponseDataWrapper<CommunityUpdateInfo>> {
        return createCommunityApi(CommunityApi::class.java)
            .updateNumber(pageTab).schedulersAndHandleResult()
    }

    /**
     * The property instance compiles to getInstance() on the companion, so the function is given
     * the JVM name instanceOf to avoid a clashing signature.
     */
    companion object {
        /**
         * SYNCHRONIZED lazy creation yields one instance even when first accessed from several
         * threads at once.
         */
        val instance: CommunityService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CommunityService()
        }

        /** The form Kotlin callers use. */
        @JvmName("instanceOf")
        fun getInstance(): CommunityService = instance
    }
}
