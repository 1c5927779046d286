/*
 * Exposes each Observable-returning CreateApi endpoint as a public method, so callers receive
 * Observable<ResponseDataWrapper<T>> instead of the raw CoreResponse. Every method builds a fresh
 * proxy through HttpService.createApi and calls the matching endpoint. It then chains
 * schedulersAndHandleResult, the shared step whose return type turns CoreResponse into
 * ResponseDataWrapper. The proxy points at one of two base URLs: the produce host through
 * createProduceApi, or the search host written inline for music and media search. Apart from the
 * singleton the class holds no state, so its methods can be called in any order.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.piaoquanvideoplus.bean.FavoriteBean
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicCategoryNameBean
import com.cytelix.piaoquanvideoplus.util.schedulersAndHandleResult
import com.cytelix.piaoquanvideoplus.videocreate.FavoriteVoice
import com.cytelix.piaoquanvideoplus.videocreate.MediaSearchParam
import com.cytelix.piaoquanvideoplus.videocreate.MediaSearchRequestBody
import com.cytelix.piaoquanvideoplus.videocreate.MediaSearchResult
import com.cytelix.piaoquanvideoplus.videocreate.MusicSearchRequestBody
import com.cytelix.piaoquanvideoplus.videocreate.OssMaterial
import com.cytelix.piaoquanvideoplus.videocreate.VideoClipBgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.VoiceData
import rx.Observable

/**
 *@Description 服务接口
 */
class CreateService {
    /**
     * The property instance already compiles to a JVM getter named getInstance. The function below
     * is therefore given the JVM name instanceOf to avoid a clashing signature. From Kotlin,
     * instance and getInstance() return the same object.
     */
    companion object {
        /**
         * With the SYNCHRONIZED lazy mode the object is built under a lock on first access, so
         * concurrent first callers still share one CreateService.
         */
        val instance: CreateService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CreateService() }

        /** The form Kotlin callers use. */
        @JvmName("instanceOf")
        fun getInstance(): CreateService = instance
    }

    /**
     * 动态创建业务API封装对象
     */
    private inline fun <reified S> createProduceApi(service: Class<S>): S {
        // Every produce-host method goes through this call, so editing the URL or the third
        // argument here affects all of them at once. The reified type parameter adds nothing,
        // because the Class argument is passed straight on.
        return HttpService.createApi(service, "https://clip.studio.example/longvideoapi/", true)
    }

    /**
     * This pattern repeats in every method below: build the proxy, call the endpoint, then apply
     * schedulersAndHandleResult. Only the endpoint call and the payload type change.
     */
    fun listAllVoices(): Observable<ResponseDataWrapper<List<VoiceData>>> {
        return createProduceApi(CreateApi::class.java).listAllVoices()
                .schedulersAndHandleResult()
    }

    fun favoriteVoice(name: String, voice: String, voiceConfig: String): Observable<ResponseDataWrapper<Long>> {
        return createProduceApi(CreateApi::class.java).favoriteVoice(name, voice, voiceConfig)
                .schedulersAndHandleResult()
    }

    fun unFavoriteVoice(favoriteId: Long): Observable<ResponseDataWrapper<String>> {
        return createProduceApi(CreateApi::class.java).unFavoriteVoice(favoriteId)
                .schedulersAndHandleResult()
    }

    fun listFavoriteVoices(): Observable<ResponseDataWrapper<List<FavoriteVoice>>> {
        return createProduceApi(CreateApi::class.java).listFavoriteVoices()
                .schedulersAndHandleResult()
    }

    fun getAllBgmCates(): Observable<ResponseDataWrapper<List<VideoChooseMusicCategoryNameBean>>> {
        return createProduceApi(CreateApi::class.java).getAllBgmCates()
                .schedulersAndHandleResult()
    }

    /**
     * All three arguments are required here, so the interface defaults of 1 and 10 never apply
     * through this wrapper.
     */
    fun pageCateBgm(cateId: Int, pageNo: Int, pageSize: Int): Observable<ResponseDataWrapper<VideoClipBgMusicBean>> {
        return createProduceApi(CreateApi::class.java).pageCateBgm(cateId, pageNo, pageSize)
                .schedulersAndHandleResult()
    }

    /**
     * Forwards to pageCateBgmV2, which is declared with the same path and query keys as
     * pageCateBgm.
     */
    fun pageCateBgmV2(cateId: Int, pageNo: Int, pageSize: Int): Observable<ResponseDataWrapper<VideoClipBgMusicBean>> {
        return createProduceApi(CreateApi::class.java).pageCateBgmV2(cateId, pageNo, pageSize)
                .schedulersAndHandleResult()
    }

    /**
     * Skips createProduceApi and builds the proxy for the search host instead. The three arguments
     * are packed, in order, into one MusicSearchRequestBody that is sent as the request body.
     */
    fun musicSearch(keyWord: String, pageNo: Int, pageSize: Int): Observable<ResponseDataWrapper<VideoClipBgMusicBean>> {
        return HttpService.createApi(CreateApi::class.java, "https://search.studio.example/", true).musicSearch(MusicSearchRequestBody(keyWord, pageNo, pageSize))
                .schedulersAndHandleResult()
    }

    fun createMediaSearch(requestId: Int, token: String, data: MediaSearchParam, msgType: String, relationSessionId: String): Observable<ResponseDataWrapper<MediaSearchResult>> {
        // Logs data.toString() under the tag createMediaSearch before the request is built; the ""
        // + prefix only forces a String. createMediaRecommend has no matching log.
        LogUtils.d("createMediaSearch", "" + data.toString())
        // The arguments fill MediaSearchRequestBody in this order: requestId, token, data,
        // msgType, relationSessionId.
        return HttpService.createApi(CreateApi::class.java, "https://search.studio.example/", true).createMediaSearch(MediaSearchRequestBody(requestId, token, data, msgType, relationSessionId))
                .schedulersAndHandleResult()
    }

    /**
     * Identical to createMediaSearch apart from the log line and the recommend path.
     */
    fun createMediaRecommend(requestId: Int, token: String, data: MediaSearchParam, msgType: String, relationSessionId: String): Observable<ResponseDataWrapper<MediaSearchResult>> {
        return HttpService.createApi(CreateApi::class.java, "https://search.studio.example/", true).createMediaRecommend(MediaSearchRequestBody(requestId, token, data, msgType, relationSessionId))
            .schedulersAndHandleResult()
    }

    fun getVideoAddressById(outSideChannel: String?, outSideVideos: String?): Observable<ResponseDataWrapper<List<String>>> {
        // Nulls pass through unchanged, and Retrofit then leaves the corresponding form key out of
        // the request.
        return HttpService.createApi(CreateApi::class.java, "https://search.studio.example/", true).getVideoAddressById(outSideChannel, outSideVideos)
                .schedulersAndHandleResult()
    }

    fun favoriteBgm(bgmId: Long): Observable<ResponseDataWrapper<Long>> {
        return createProduceApi(CreateApi::class.java).favoriteBgm(bgmId)
                .schedulersAndHandleResult()
    }
    /**
     * Two-argument V2 form: a String musicId plus originType, where favoriteBgm takes a Long
     * bgmId.
     */
    fun favoriteBgmV2(musicId: String,originType: Int): Observable<ResponseDataWrapper<Long>> {
        return createProduceApi(CreateApi::class.java).favoriteBgmV2(musicId,originType)
            .schedulersAndHandleResult()
    }
    fun unFavoriteBgm(bgmId: Long): Observable<ResponseDataWrapper<Long>> {
        return createProduceApi(CreateApi::class.java).unFavoriteBgm(bgmId)
                .schedulersAndHandleResult()
    }

    /**
     * Takes musicId alone, while favoriteBgmV2 also needs originType.
     */
    fun unFavoriteBgmV2(musicId: String): Observable<ResponseDataWrapper<Long>> {
        return createProduceApi(CreateApi::class.java).unFavoriteBgmV2(musicId)
            .schedulersAndHandleResult()
    }

    /**
     * Here lastTimestamp has no default, unlike in the interface, so callers must pass it; passing
     * 0 matches the interface default.
     */
    fun listUserFavoriteBgms(lastTimestamp: Long,pageSize:Int): Observable<ResponseDataWrapper<List<FavoriteBean>>> {
        return createProduceApi(CreateApi::class.java).listUserFavoriteBgms(lastTimestamp,pageSize)
                .schedulersAndHandleResult()
    }

    fun listUserFavoriteBgmsV2(lastTimestamp: Long,pageSize:Int): Observable<ResponseDataWrapper<List<FavoriteBean>>> {
        return createProduceApi(CreateApi::class.java).listUserFavoriteBgmsV2(lastTimestamp,pageSize)
            .schedulersAndHandleResult()
    }

    fun phraseSentence(text: String): Observable<ResponseDataWrapper<String>> {
        return createProduceApi(CreateApi::class.java).phraseSentence(text)
                .schedulersAndHandleResult()
    }

    fun listAllGuideVideos(): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createProduceApi(CreateApi::class.java).listAllGuideVideos()
                .schedulersAndHandleResult()
    }

    /**
     * Callers that omit the arguments send type 2 and fileType 1. The blocking form exists only as
     * CreateApi.syncGetCreateStsToken.
     */
    fun getCreateStsToken(type: Int = 2, fileType: Int = 1): Observable<ResponseDataWrapper<OssStsToken>> {
        return createProduceApi(CreateApi::class.java).getCreateStsToken(type, fileType)
                .schedulersAndHandleResult()
    }

    fun getMaterialByContentMd5(contentMd5: String): Observable<ResponseDataWrapper<OssMaterial>> {
        return createProduceApi(CreateApi::class.java).getMaterialByContentMd5(contentMd5)
                .schedulersAndHandleResult()
    }

    fun listReproduceVideo(projectId: String, pageNum: Int, pageSize: Int, orderBy: Int): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createProduceApi(CreateApi::class.java).listReproduceVideo(projectId, pageNum, pageSize, orderBy)
                .schedulersAndHandleResult()
    }

    fun listRhythmMusicTag(parentTagId: Long): Observable<ResponseDataWrapper<List<Tag>>> {
        return createProduceApi(CreateApi::class.java).listRhythmMusicTag(parentTagId)
                .schedulersAndHandleResult()
    }

    /**
     * Arguments are forwarded in the interface order tagId, pageNum, pageSize, parentTagId. Both
     * ids are Long, so swapping them still compiles.
     */
    fun listRhythmMusic(tagId: Long, pageNum: Int, pageSize: Int, parentTagId: Long): Observable<ResponseDataWrapper<List<Music>>> {
        return createProduceApi(CreateApi::class.java).listRhythmMusic(tagId, pageNum, pageSize, parentTagId)
                .schedulersAndHandleResult()
    }

    /**
     * originType comes first here but second in favoriteBgmV2, so keep the order straight when
     * moving values between the two.
     */
    fun getRhythmMusicData(originType: Int, musicId: String): Observable<ResponseDataWrapper<Music>> {
        return createProduceApi(CreateApi::class.java).getRhythmMusicData(originType, musicId)
                .schedulersAndHandleResult()
    }

    /**
     * Returns the project's rhythm music info as one wrapped object.
     */
    fun getProjectRhythmMusicInfo(projectId: String): Observable<ResponseDataWrapper<RtythmMusicData>> {
        return createProduceApi(CreateApi::class.java).getProjectRhythmMusicInfo(projectId)
                .schedulersAndHandleResult()
    }

}
