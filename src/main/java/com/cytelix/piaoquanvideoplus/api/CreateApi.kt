/*
 * Declares the Retrofit endpoints used for video creation: voices, background music, rhythm music,
 * media search, OSS upload tokens and uploaded materials. The paths are relative, and
 * CreateService picks the base URL each one resolves against, either the produce host or the
 * search host. Methods that return rx.Observable use RxJava 1 and each one has a wrapper in
 * CreateService. Methods that return Call must be run by the caller with execute() or enqueue().
 * Every payload arrives inside CoreResponse.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.bean.FavoriteBean
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicCategoryNameBean
import com.cytelix.piaoquanvideoplus.videocreate.AudioMaterialTransferTextBean
import com.cytelix.piaoquanvideoplus.videocreate.FavoriteVoice
import com.cytelix.piaoquanvideoplus.videocreate.MediaSearchRequestBody
import com.cytelix.piaoquanvideoplus.videocreate.MediaSearchResult
import com.cytelix.piaoquanvideoplus.videocreate.MusicSearchRequestBody
import com.cytelix.piaoquanvideoplus.videocreate.OssMaterial
import com.cytelix.piaoquanvideoplus.videocreate.SynthesizeSpeech
import com.cytelix.piaoquanvideoplus.videocreate.VideoClipBgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.VoiceData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 * In FormUrlEncoded methods each Field becomes an entry in a form body, and Query values are
 * appended to the URL. A Body object is serialized whole by the converter that HttpService
 * configures.
 */
interface CreateApi {
    /*音色*/
    @GET("producevideo/voice/listAllVoices")
    fun listAllVoices(): Observable<CoreResponse<List<VoiceData>>>

    /**
     * All three fields are non-null Strings, so none can be omitted. voiceConfig travels as a
     * single form value, so any structured config must already be serialized by the caller.
     */
    @FormUrlEncoded
    @POST("producevideo/voice/favoriteVoice")
    fun favoriteVoice(@Field("name") name: String, @Field("voice") voice: String, @Field("voiceConfig") voiceConfig: String): Observable<CoreResponse<Long>>

    @FormUrlEncoded
    @POST("producevideo/voice/unFavoriteVoice")
    fun unFavoriteVoice(@Field("favoriteId") favoriteId: Long): Observable<CoreResponse<String>>

    @GET("producevideo/voice/listUserfavoriteVoices")
    fun listFavoriteVoices(): Observable<CoreResponse<List<FavoriteVoice>>>

    /*配乐*/
    @GET("producevideo/bgm/app/getAllBgmCates")
    fun getAllBgmCates(): Observable<CoreResponse<List<VideoChooseMusicCategoryNameBean>>>

    /**
     * The defaults of page 1 and size 10 apply only to Kotlin callers that leave the arguments
     * out. The Kotlin parameter pageNo is sent under the query key pageNum.
     */
    @GET("producevideo/bgm/pageCateBgm")
    fun pageCateBgm(@Query("cateId") cateId: Int, @Query("pageNum") pageNo: Int = 1, @Query("pageSize") pageSize: Int = 10): Observable<CoreResponse<VideoClipBgMusicBean>>

    /**
     * Uses the same path and query keys as pageCateBgm, so identical arguments produce identical
     * requests.
     */
    @GET("producevideo/bgm/pageCateBgm")
    fun pageCateBgmV2(@Query("cateId") cateId: Int, @Query("pageNum") pageNo: Int = 1, @Query("pageSize") pageSize: Int = 10): Observable<CoreResponse<VideoClipBgMusicBean>>

    /**
     * CreateService calls this on a proxy built for the search host, not the produce host.
     */
    @POST("music/search")
    fun musicSearch(@Body requestBody: MusicSearchRequestBody): Observable<CoreResponse<VideoClipBgMusicBean>>

    //分段文本合成语音
    @FormUrlEncoded
    @POST("producevideo/sectionTextSpeechSynthesize")
    fun sectionTextSpeechSynthesize(@Field("sectionText") sectionText: String, @Field("produceVoiceConfigJson") produceVoiceConfigJson: String): Call<CoreResponse<SynthesizeSpeech>>

    /**
     * Search and recommend share MediaSearchRequestBody and MediaSearchResult; only the path
     * differs.
     */
    @POST("v1/search/flow")
    fun createMediaSearch(@Body requestBody: MediaSearchRequestBody): Observable<CoreResponse<MediaSearchResult>>
    @POST("v1/recommend/flow")
    fun createMediaRecommend(@Body requestBody: MediaSearchRequestBody): Observable<CoreResponse<MediaSearchResult>>
    /**
     * Retrofit omits a Field whose value is null. Passing null for either argument therefore sends
     * the request without that key rather than the text "null".
     */
    @FormUrlEncoded
    @POST("v1/search/getVideoAddress ")
    fun getVideoAddressById(
        @Field("outSideChannel") outSideChannel: String?,
        @Field("outSideVideos") outSideVideos: String?
    ): Observable<CoreResponse<List<String>>>

    @FormUrlEncoded
    @POST("producevideo/bgm/favoriteBgm")
    fun favoriteBgm(@Field("bgmId") bgmId: Long): Observable<CoreResponse<Long>>

    /**
     * The V2 form identifies music by a String musicId plus originType, instead of the numeric
     * bgmId that favoriteBgm uses.
     */
    @FormUrlEncoded
    @POST("producevideo/bgm/favoriteBgm/v2")
    fun favoriteBgmV2(@Field("musicId") musicId: String,@Field("originType") originType : Int): Observable<CoreResponse<Long>>

    @FormUrlEncoded
    @POST("producevideo/bgm/unFavoriteBgm")
    fun unFavoriteBgm(@Field("bgmId") bgmId: Long): Observable<CoreResponse<Long>>

    /**
     * Unlike favoriteBgmV2, this takes only musicId and no originType.
     */
    @FormUrlEncoded
    @POST("producevideo/bgm/unFavoriteBgm/v2")
    fun unFavoriteBgmV2(@Field("musicId") musicId: String): Observable<CoreResponse<Long>>

    /**
     * For Kotlin callers lastTimestamp defaults to 0, but pageSize has no default and must always
     * be given. The result is a plain List rather than a page object like the one pageCateBgm
     * returns.
     */
    @GET("producevideo/bgm/listUserFavoriteBgms")
    fun listUserFavoriteBgms(@Query("lastTimestamp") lastTimestamp: Long=0,@Query("pageSize")  pageSize: Int): Observable<CoreResponse<List<FavoriteBean>>>

    @GET("producevideo/bgm/listUserFavoriteBgms/v2")
    fun listUserFavoriteBgmsV2(@Query("lastTimestamp") lastTimestamp: Long=0,@Query("pageSize")  pageSize: Int): Observable<CoreResponse<List<FavoriteBean>>>

    @FormUrlEncoded
    @POST("producevideo/phraseSentence")
    fun phraseSentence(@Field("text") text: String): Observable<CoreResponse<String>>

    @GET("producevideo/guide/listAllGuideVideos")
    fun listAllGuideVideos(): Observable<CoreResponse<List<VideoBean>>>

    /**
     * Same endpoint and fields as getCreateStsToken. Returning a Call lets a caller that is
     * already on a worker thread block on execute() instead of subscribing.
     */
    @FormUrlEncoded
    @POST("oss/producevideo/getStsToken")
    fun syncGetCreateStsToken(@Field("type") type: Int, @Field("fileType") fileType: Int): Call<CoreResponse<OssStsToken>>

    @FormUrlEncoded
    @POST("oss/producevideo/getStsToken")
    fun getCreateStsToken(@Field("type") type: Int, @Field("fileType") fileType: Int): Observable<CoreResponse<OssStsToken>>

    /**
     * Blocking twin of getMaterialByContentMd5, hitting the same endpoint with the same field.
     */
    @FormUrlEncoded
    @POST("producevideo/material/getMaterialByContentMd5")
    fun syncGetMaterialByContentMd5(@Field("contentMd5") contentMd5: String): Call<CoreResponse<OssMaterial>>

    @FormUrlEncoded
    @POST("producevideo/material/getMaterialByContentMd5")
    fun getMaterialByContentMd5(@Field("contentMd5") contentMd5: String): Observable<CoreResponse<OssMaterial>>

    /**
     * Posts every argument as a form field, and only frameNumber has a default, 0. It returns a
     * Call, so the caller runs it; CreateService has no wrapper for it.
     */
    @FormUrlEncoded
    @POST("producevideo/material/saveMaterial")
    fun saveMaterial(@Field("materialType") materialType: String,
                     @Field("materialSource") materialSource: Int, @Field("name") name: String,
                     @Field("fileExtension") fileExtension: String, @Field("contentMd5") contentMd5: String,
                     @Field("width") width: Int, @Field("height") height: Int, @Field("duration") duration: Long,
                     @Field("ossObjectKey") ossObjectKey: String, @Field("frameNumber") frameNumber: Int = 0
    ): Call<CoreResponse<OssMaterial>>

    /**
     * Returns a Call like saveMaterial, so it is also run by the caller; materialId is sent as a
     * form field.
     */
    @FormUrlEncoded
    @POST("producevideo/material/audioMaterialTransferText")
    fun audioMaterialTransferText(@Field("materialId") materialId: Long): Call<CoreResponse<AudioMaterialTransferTextBean>>

    /**
     * Unlike the GET-based paged lists, this one sends its paging values and orderBy as form
     * fields in a POST.
     */
    @FormUrlEncoded
    @POST("producevideo/listReproduceVideo")
    fun listReproduceVideo(@Field("projectId") projectId: String,
                           @Field("pageNum") pageNum: Int,
                           @Field("pageSize") pageSize: Int,
                           @Field("orderBy") orderBy: Int): Observable<CoreResponse<List<VideoBean>>>

    @FormUrlEncoded
    @POST("producevideo/music/listRhythmMusicTag")
    fun listRhythmMusicTag(@Field("parentTagId") parentTagId: Long): Observable<CoreResponse<List<Tag>>>

    /**
     * tagId and parentTagId are both sent, along with the page number and page size.
     */
    @FormUrlEncoded
    @POST("producevideo/music/listRhythmMusic")
    fun listRhythmMusic(@Field("tagId") tagId: Long, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int, @Field("parentTagId") parentTagId: Long): Observable<CoreResponse<List<Music>>>

    @FormUrlEncoded
    @POST("producevideo/music/getRhythmMusicData")
    fun getRhythmMusicData(@Field("originType") originType: Int, @Field("musicId") musicId: String): Observable<CoreResponse<Music>>
    /**
     * Returns a single RtythmMusicData object for the project rather than a list.
     */
    @FormUrlEncoded
    @POST("producevideo/getProjectRhythmMusicInfo")
    fun getProjectRhythmMusicInfo(@Field("projectId") projectId: String): Observable<CoreResponse<RtythmMusicData>>
}
