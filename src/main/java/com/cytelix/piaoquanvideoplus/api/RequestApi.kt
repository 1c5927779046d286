/*
 * Declares the app's Retrofit service for its backend. Each method maps one POST path to a call
 * whose reply decodes into a CoreResponse wrapping a bean, a list, a String, an Int or a Boolean.
 * Nearly every method sends form-encoded fields; applyStatus and debugModeAvailable instead send a
 * whole object as the request body. Calls return RxJava 1 Observables, so nothing goes over the
 * network until a caller subscribes, and each new subscription sends the request again. Kotlin
 * default values on parameters only help Kotlin callers: Retrofit still receives a value for every
 * parameter and turns each non-null one into a field.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.bean.ABTestData
import com.cytelix.module.http.http.CoreResponse
import com.cytelix.module.http.http.Monitor
import com.cytelix.module.http.http.RequestBody
import com.cytelix.piaoquanvideoplus.activity.search.HotSearchWord
import com.cytelix.piaoquanvideoplus.activity.search.SearchAllResultBean
import com.cytelix.piaoquanvideoplus.activity.search.SearchHotVideo
import com.cytelix.piaoquanvideoplus.activity.search.SearchUserResultBean
import com.cytelix.piaoquanvideoplus.activity.search.SearchVideoResultBean
import com.cytelix.advertisement.bean.AdPositionInfoVO
import com.cytelix.piaoquanvideoplus.bean.ActivityInfo
import com.cytelix.piaoquanvideoplus.bean.AdConfigBean
import com.cytelix.piaoquanvideoplus.bean.ActivityPaymentInfo
import com.cytelix.piaoquanvideoplus.bean.ActivityShareInfo
import com.cytelix.piaoquanvideoplus.bean.CategoryResponseBean
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.CommentBeanWrapper
import com.cytelix.piaoquanvideoplus.bean.FollowUpdateSummary
import com.cytelix.piaoquanvideoplus.bean.GroupBean
import com.cytelix.piaoquanvideoplus.bean.Mid
import com.cytelix.piaoquanvideoplus.bean.MinePageVideoAndFavoriteData
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.bean.OssToken
import com.cytelix.piaoquanvideoplus.bean.ReportReasonGroup
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBeanWrapper
import com.cytelix.piaoquanvideoplus.bean.SingleFollowData
import com.cytelix.piaoquanvideoplus.bean.SysConfig
import com.cytelix.piaoquanvideoplus.bean.UgcRewardApplyStatus
import com.cytelix.piaoquanvideoplus.bean.UpdateFollower
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicCategoryNameBean
import com.cytelix.piaoquanvideoplus.bean.VideoFramesBean
import com.cytelix.piaoquanvideoplus.bean.VideoShareWechatInfo
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceActionUser
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceComment
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceCountInfo
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

/**
 * No class implements this interface; a Retrofit proxy does so at runtime. The relative paths
 * resolve against the base URL of the Retrofit instance that creates the proxy, and that
 * instance's converter decodes each CoreResponse.
 */
interface RequestApi {

    /**
     * 视频点赞
     */
    @FormUrlEncoded
    @POST("video/favorite")
    fun favoriteVideo(
            @Field("pageSource") pageSource: String,
            @Field("videoId") videoId: Int,
            @Field("recommendId") recommendId: String,
            @Field("recommendLogVO") recommendLogVO: String,
            @Field("abInfoData") abInfoData: String,
            @Field("extParams") extParams: String): Observable<CoreResponse<String>>

    /**
     * 视频取消点赞
     */
    @FormUrlEncoded
    @POST("video/unfavorite")
    fun unFavoriteVideo(@Field("videoId") videoId: Int,
                        @Field("pageSource") pageSource: String): Observable<CoreResponse<String>>

    /**
     * 视频不喜欢
     */
    @FormUrlEncoded
    @POST("videoHated/hate")
    fun unInterestVideo(@Field("videoId") videoId: Int,
                        @Field("pageSource") pageSource: String): Observable<CoreResponse<String>>

    /**
     * Sends only the video id and decodes the reply as CoreResponse<String>, so no updated
     * VideoBean comes back from this call.
     */
    @FormUrlEncoded
    @POST("video/deleteVideo")
    fun deleteVideo(@Field("videoId") videoId: Int): Observable<CoreResponse<String>>

    /**
     * Loads one video as a VideoBean. isRecommendShare is a non-null Int defaulting to 1 for
     * Kotlin callers, so the field is sent on every call and passing 0 changes only that field.
     */
    @FormUrlEncoded
    @POST("video/v2/detail")
    @Monitor(true)
    fun getVideoDetail(
            @Field("videoId") videoId: Int,
            @Field("isRecommendShare") isRecommendShare: Int = 1): Observable<CoreResponse<VideoBean>>

    /**
     * 收藏视频列表
     */
    @FormUrlEncoded
    @POST("video/v2/favorite/list")
    fun getFavoriteList(@Field("favoriteId") favoriteId: Int,
                        @Field("pageSize") pageSize: Int,
                        @Field("lastTimestamp") lastTimestamp: Long): Observable<CoreResponse<List<VideoBean>>>

    /**
     * 获取相关推荐视频
     */
    @FormUrlEncoded
    @POST("video/recommend/app/recommandPage/list")
    fun getRecommendVideos(@Field("currentVideoId") currentVideoId: Int,
                           @Field("pageSize") pageSize: Int,
                           @Field("pageSource") pageSource: String)
            : Observable<CoreResponse<List<VideoBean>>>

    /**
     * 获取相关系统配置
     */
    @FormUrlEncoded
    @POST("sys/config")
    fun getConfig(@Field("value") defaultValue: String = ""): Observable<CoreResponse<SysConfig>>

    /**
     * Generic action report: the kind of action travels in businessType, and the other fields
     * carry the same tracking set as the play reports, namely page source, recommendation id and
     * log, A/B data, the three share chain ids, page category and extra params. Every parameter is
     * non-null and has no default, so a caller must supply empty strings or 0 when it lacks a
     * value.
     */
    @FormUrlEncoded
    @POST("video/videoActionReport")
    fun videoActionReport(@Field("businessType") businessType: String,
                          @Field("pageSource") pageSource: String,
                          @Field("videoId") videoId: Int,
                          @Field("uid") uid: Int,
                          @Field("playId") playId: String,
                          @Field("recommendId") recommendId: String,
                          @Field("recommendLogVO") recommendLogVO: String,
                          @Field("abInfoData") abInfoData: String,
                          @Field("rootLaunchShareId") rootLaunchShareId: String,
                          @Field("parentShareId") parentShareId: String,
                          @Field("shareId") shareId: String,
                          @Field("pageCategoryId") pageCategoryId: Int,
                          @Field("extParams") extParams: String)
            : Observable<CoreResponse<String>>

    /**
     * Reports a play start. loginUid and playId have defaults but come before required parameters,
     * so a Kotlin caller that wants the defaults must name every argument after them, e.g.
     * videoPlayReport(id, src, auto, trigger, recommendId = r, recommendLogVO = l, ...). With the
     * defaults the form still carries uid=0 and an empty playId rather than leaving them out.
     */
    @FormUrlEncoded
    @POST("video/played")
    fun videoPlayReport(@Field("videoId") videoId: Int,
                        @Field("pageSource") pageSource: String,
                        @Field("autoType") autoType: Int,
                        @Field("actionTriggerType") actionTrigger: String,
                        @Field("uid") loginUid: Int = 0,
                        @Field("playId") playId: String = "",
                        @Field("recommendId") recommendId: String,
                        @Field("recommendLogVO") recommendLogVO: String,
                        @Field("abInfoData") abInfoData: String,
                        @Field("pageCategoryId") pageCategoryId: Int,
                        @Field("extParams") extParams: String): Observable<CoreResponse<String>>

    //上报视频有效播放
    @FormUrlEncoded
    @POST("video/realPlayed")
    fun videoRealPlayReport(@Field("videoId") videoId: Int,
                            @Field("pageSource") pageSource: String,
                            @Field("uid") loginUid: Int,
                            @Field("playId") playId: String,
                            @Field("recommendId") recommendId: String,
                            @Field("recommendLogVO") recommendLogVO: String,
                            @Field("abInfoData") abInfoData: String,
                            @Field("pageCategoryId") pageCategoryId: Int,
                            @Field("extParams") extParams: String): Observable<CoreResponse<String>>

    //上报视频曝光
    @FormUrlEncoded
    @POST("video/view")
    fun videoViewReport(@Field("videoIds") videoId: String,
                        @Field("pageSource") pageSource: String,
                        @Field("uid") uid: Int,
                        @Field("playId") playId: String,
                        @Field("recommendId") recommendId: String,
                        @Field("recommendLogVO") recommendLogVO: String,
                        @Field("abInfoData") abInfoData: String,
                        @Field("pageCategoryId") pageCategoryId: Int,
                        @Field("extParams") extParams: String): Observable<CoreResponse<String>>

    //上报h5分享埋点
    @FormUrlEncoded
    @POST("video/shared/h5")
    fun reportVideoShareH5Action(
            @Field("videoId") videoId: Int,
            @Field("pageSource") pageSource: String,
            @Field("abInfoData") abInfoData: String? = ""): Observable<CoreResponse<String>>

    //上报微信好友分享埋点
    @FormUrlEncoded
    @POST("video/shared/weixin/friend")
    fun reportVideoShareWechatAction(
            @Field("videoId") videoId: Int,
            @Field("pageSource") pageSource: String,
            @Field("abInfoData") abInfoData: String? = ""): Observable<CoreResponse<String>>

    /**
     * 获取OSS STS凭证
     */
    @POST("oss/getStsToken")
    @FormUrlEncoded
    fun getStsToken(
            @Field("type") type: Int,
            @Field("fileType") fileType: Int): Observable<CoreResponse<OssStsToken>>

    /**
     * Sends the same type and fileType fields as getStsToken but to a different path, and decodes
     * the reply into OssToken instead of OssStsToken, so the two calls are not interchangeable
     * where the result is used.
     */
    @FormUrlEncoded
    @POST("oss/getOssTempToken")
    fun getOssTempToken(
            @Field("type") type: Int,
            @Field("fileType") fileType: Int): Observable<CoreResponse<OssToken>>

    /**
     * Posts a top-level comment with just the video id and the text. The reply decodes as a
     * CommentBean, so the saved comment's server-side fields come back with this one call.
     */
    @FormUrlEncoded
    @POST("comment/top/save")
    fun sendComment(@Field("videoId") videoId: Int,
                    @Field("content") content: String): Observable<CoreResponse<CommentBean>>

    /**
     * Both comment ids are Strings, unlike the Int video ids used elsewhere here. replyType
     * travels as a plain Int; its values are not defined in this interface.
     */
    @FormUrlEncoded
    @POST("comment/second/save")
    fun sendSecondComment(@Field("topCommentId") topCommentId: String,
                          @Field("repliedCommentId") repliedCommentId: String,
                          @Field("replyType") replyType: Int,
                          @Field("content") content: String)
            : Observable<CoreResponse<SecondCommentBean>>

    /**
     * Takes the same String commentId and Int type pair as commentPraise and commentStep, so a
     * caller holding both values for a comment can drive all three calls with them.
     */
    @FormUrlEncoded
    @POST("comment/delete")
    fun commentDelete(@Field("commentId") commentId: String, @Field("type") type: Int)
            : Observable<CoreResponse<String>>

    /**
     * This is the only praise path. The Int status is its sole switch beyond the id and type, and
     * the reply is just a CoreResponse<String>.
     */
    @FormUrlEncoded
    @POST("comment/praise")
    fun commentPraise(@Field("commentId") commentId: String, @Field("status") status: Int, @Field("type") type: Int)
            : Observable<CoreResponse<String>>

    /**
     * Posts to comment/stamp with exactly the same three fields as commentPraise, so the two calls
     * differ only in path.
     */
    @FormUrlEncoded
    @POST("comment/stamp")
    fun commentStep(@Field("commentId") commentId: String, @Field("status") status: Int, @Field("type") type: Int)
            : Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("comment/report")
    fun commentReport(@Field("videoId") videoId: Int, @Field("commnetId") commentId: String)
            : Observable<CoreResponse<String>>

    /**
     * reason is free text in a String field. getReportReasons returns grouped reasons, but nothing
     * in this call ties the value to that list.
     */
    @FormUrlEncoded
    @POST("video/report")
    fun reportVideo(@Field("videoId") videoId: Int, @Field("reason") reason: String)
            : Observable<CoreResponse<String>>

    /**
     * 评论
     */
    /**
     * 获取某个视频的一级评论
     */
    @FormUrlEncoded
    @POST("comment/app/page")
    fun getVideoComments(@Field("pageSize") pageSize: Int,
                         @Field("pageNum") pageNum: Int,
                         @Field("videoId") videoId: Int,
                         @Field("oneLayerNum") oneLayerNum: Int,
                         @Field("twoLayerNum") twoLayerNum: Int,
                         @Field("sortType") sortType: Int,
                         @Field("commentTwoNum") commentTwoNum: Int): Observable<CoreResponse<CommentBeanWrapper>>

    /**
     * 获取指定一级评论下的二级评论
     */
    @FormUrlEncoded
    @POST("comment/second/page")
    fun getVideoSecondComments(@Field("pageSize") pageSize: Int,
                               @Field("pageNum") pageNum: Int,
                               @Field("videoId") videoId: Int,
                               @Field("topCommentId") topCommentId: String,
                               @Field("sortType") sortType: Int): Observable<CoreResponse<SecondCommentBeanWrapper>>

    /**
     * 获取获取视频的分享h5信息
     */
    @FormUrlEncoded
    @POST("video/app/share/getVideoH5ShareLink")
    fun getMomentShareInfo(@Field("videoId") videoId: Int,
                           @Field("pageSource") pageSource: String,
                           @Field("h5WxRootPageSource") h5WxRootPageSource: String): Observable<CoreResponse<String>>

    /**
     * 获取获取微信分享信息
     */
    @FormUrlEncoded
    @POST("video/app/share/getVideoAppShareWxFriendData")
    fun getWechatShareInfo(@Field("videoId") videoId: Int,
                           @Field("pageSource") pageSource: String)
            : Observable<CoreResponse<VideoShareWechatInfo>>

    /**
     * Sends the given uid under the loginUid key and decodes the user's favorite groups as a list
     * of GroupBean.
     */
    @FormUrlEncoded
    @POST("videoFavorite/loadUserVideoFavorites")
    fun getFavoriteFolder(@Field("loginUid") loginUid: Int): Observable<CoreResponse<List<GroupBean>>>

    /**
     * 上报二次转发关系
     */
    @FormUrlEncoded
    @POST("user/share/report")
    fun videoShareReport(@Field("rootLaunchShareId") rootLaunchShareId: String,
                         @Field("parentShareId") parentShareId: String,
                         @Field("shareId") shareId: String,
                         @Field("rootShareId") rootShareId: String = "",
                         @Field("pageSource") pageSource: String = "",
                         @Field("shareDepth") shareDepth: Int = 1,
                         @Field("shareObjectId") shareObjectId: Int = 0,
                         @Field("type") type: Int = 1,
                         @Field("pageCategoryId") pageCategoryId: Int): Observable<CoreResponse<String>>

    /**
     * 获取视频分类
     * */
    @FormUrlEncoded
    @POST("video/distribute/getAppInfo")
    fun getVideoCategories(@Field("pageSource") pageSource: String = "shanyinApp-category"): Observable<CoreResponse<CategoryResponseBean>>

    /**
     * Category feed page. categoryJson is a plain String, so the caller must serialize the
     * category selection itself. Paging uses pageNo and pageSize. h5MsgVid, cutBoard, cutBoardInfo
     * and personalized are all required non-null values, so callers pass 0 or empty strings when
     * they have nothing for them.
     */
    @FormUrlEncoded
    @POST("video/distribute/category/videoList/v2")
    @Monitor(true)
    fun getCategoryVideoList(
            @Field("categoryJson") categoryIdJson: String,
            @Field("pageNo") pageNo: Int,
            @Field("pageSize") pageSize: Int,
            @Field("sceneType") sceneType: Int,
            @Field("pageSource") pageSource: String,
            @Field("h5MsgVid") h5MsgVid: Int,
            @Field("cutBoard") cutBoard: String,
            @Field("cutBoardInfo") cutBoardInfo: String,
            @Field("personalized") personalized: Int
    ): Observable<CoreResponse<List<VideoBean>>>

    /**
     * Kotlin callers may omit pageNo and pageSize to get page 1 with 10 items. Any later page
     * needs pageNo passed positionally or by name, e.g. getMinePageVideoAndFavoriteData(uid, sort,
     * 2) for the page after the default one.
     */
    @FormUrlEncoded
    @POST("video/v2/app/loadHotsAndCountByCollectionId")
    fun getMinePageVideoAndFavoriteData(@Field("targetUid") targetUid: Int,
                                        @Field("sortFiled") sortType: Int,
                                        @Field("pageNo") pageNo: Int = 1,
                                        @Field("pageSize") pageSize: Int = 10)
            : Observable<CoreResponse<MinePageVideoAndFavoriteData>>

    // 获取订单状态
    @FormUrlEncoded
    @POST("order/orderStatus")
    fun getOrderStatus(@Field("orderNo") orderNo: String): Observable<CoreResponse<Int>>

    /**
     * The amount is sent as a Long rather than an Int, and the reply decodes as
     * ActivityPaymentInfo. getOrderStatus, just above, takes only an order number and returns a
     * bare Int, so whatever that number means is left to the caller.
     */
    @FormUrlEncoded
    @POST("order/payActivityMoney")
    fun payActivityMoney(@Field("productType") productType: Int,
                         @Field("paymentType") paymentType: Int,
                         @Field("appActivityId") appActivityId: Int,
                         @Field("appActivityAmount") appActivityAmount: Long): Observable<CoreResponse<ActivityPaymentInfo>>

    /**
     * Uses the same default pageSource string as getVideoCategories, getReportReasons and
     * getFollowUpdateInfo, so Kotlin callers that omit it in any of these send that one value.
     */
    @FormUrlEncoded
    @POST("app/activity/getActivityInfo")
    fun getActivityInfo(@Field("pageSource") pageSource: String = "shanyinApp-category")
            : Observable<CoreResponse<ActivityInfo>>

    /**
     * Only the activity id is sent; the share data comes back decoded as ActivityShareInfo.
     */
    @FormUrlEncoded
    @POST("app/activity/inviteFriendJoin")
    fun inviteFriendJoin(@Field("appActivityId") appActivityId: Int): Observable<CoreResponse<ActivityShareInfo>>

    /**
     * The ids differ in type from the rest of this interface: projectId is a String and videoId a
     * Long, while most other methods here take video ids as Int.
     */
    @FormUrlEncoded
    @POST("producevideo/reportSendVideo")
    @Monitor(true)
    fun reportSendVideo(@Field("projectId") projectId: String, // 项目id
                        @Field("videoId") videoId: Long, // 视频id
                        @Field("fromScene") fromScene: Int
    ): Observable<CoreResponse<String>>

    @FormUrlEncoded
    @POST("video/send")
    @Monitor(true)
    fun sendVideo(@Field("totalTime") totalTime: Int,
                  @Field("width") width: Int,
                  @Field("height") height: Int,
                  @Field("coverImgWidth") coverWidth: Int,
                  @Field("coverImgHeight") coverHeight: Int,
                  @Field("fileExtensions") extension: String,
                  @Field("videoPath") videoPath: String? = null,
                  @Field("title") title: String? = null,
                  @Field("descr") description: String? = null,
                  @Field("rotate") rotate: Int = 0,
                  @Field("coverImgPath") coverImgPath: String? = null,
                  @Field("viewStatus") viewStatus: Int = 1,
                  @Field("videoFromScene") videoFromScene: Int = 1, // 视频发布场景
                  @Field("produceProjectId") produceProjectId: String?, // 模板标记id
                  @Field("topicId") topicId: Int? = null, // 专题ID
                  @Field("reserve") reserve: String = ""
    ): Observable<CoreResponse<VideoBean>>

    /**
     * First overload of updateVideo: it sends only the video id and a new cover path. It shares
     * its path with the fuller overload below, and Kotlin picks between the two by argument count
     * and types.
     */
    @POST("video/updateVideo")
    @FormUrlEncoded
    fun updateVideo(@Field("videoId") videoId: Int,
                    @Field("coverImgPath") coverImgPath: String): Observable<CoreResponse<VideoBean>>

    /**
     * Here coverImgPath is nullable, so passing null drops that field while width, height, title
     * and descr are still sent. viewStatus and barrageSwitch default to 1 and are non-null, so a
     * Kotlin call that omits them sends 1 for both. A null topicId is left out of the form.
     */
    @POST("video/updateVideo")
    @FormUrlEncoded
    fun updateVideo(@Field("videoId") videoId: Int,
                    @Field("coverImgPath") coverImgPath: String?,
                    @Field("coverImgWidth") coverImgWidth: Int,
                    @Field("coverImgHeight") coverImgHeight: Int,
                    @Field("title") title: String,
                    @Field("descr") description: String,
                    @Field("viewStatus") viewStatus: Int = 1,
                    @Field("barrageSwitch") barrageSwitch: Int = 1,
                    @Field("topicId") topicId: Int? = null): Observable<CoreResponse<VideoBean>>

    /**
     * All three parameters are nullable and any null one is left out of the form. A caller can
     * therefore send only what it has, e.g. the id alone with videoPath and totalTime set to null.
     */
    @FormUrlEncoded
    @POST("video/getCoverImagePaths")
    fun getCoverImagePaths(@Field("id") id: Int?,
                           @Field("videoPath") videoPath: String?,
                           @Field("totalTime") totalTime: Int?)
            : Observable<CoreResponse<VideoFramesBean>>

    /**
     * Posts to the same path as getVideoCategories, with the same default pageSource plus pageNo
     * and pageSize. It decodes the reply as VideoChooseMusicCategoryNameBean instead of
     * CategoryResponseBean.
     */
    @FormUrlEncoded
    @POST("video/distribute/getAppInfo")
    fun videoChooseMusicCategory(@Field("pageSource") pageSource: String = "shanyinApp-category",
                                 @Field("pageNo") pageNo: Int = 1,
                                 @Field("pageSize") pageSize: Int = 10)
            : Observable<CoreResponse<VideoChooseMusicCategoryNameBean>>

    /**
     * 搜索
     */
    //搜索热门推荐视频
    @FormUrlEncoded
    @POST("search/app/hot/videos")
    fun getSearchRecommendVideos(@Field("pageNo") pageNo: Int): Observable<CoreResponse<List<SearchHotVideo>>>

    //搜索热门词
    @FormUrlEncoded
    @POST("search/app/hot/videos")
    fun getSearchHotWords(@Field("pageNo") pageNo: Int = 1)
            : Observable<CoreResponse<List<HotSearchWord>>>

    //搜索结果
    @FormUrlEncoded
    @POST("search/app/userandvideo/list")
    fun searchKeyword(@Field("keyWord") keyWord: String,
                      @Field("pageSize") pageSize: Int,
                      @Field("pageNo") pageNo: Int): Observable<CoreResponse<SearchAllResultBean>>

    //搜索结果视频
    @FormUrlEncoded
    @POST("search/app/video/list")
    fun searchVideo(@Field("keyWord") keyWord: String,
                    @Field("pageSize") pageSize: Int,
                    @Field("pageNo") pageNo: Int)
            : Observable<CoreResponse<SearchVideoResultBean>>

    //搜索结果用户
    @FormUrlEncoded
    @POST("search/app/user/list")
    fun searchUser(@Field("keyWord") keyWord: String,
                   @Field("pageSize") pageSize: Int,
                   @Field("pageNo") pageNo: Int)
            : Observable<CoreResponse<SearchUserResultBean>>

    //搜索上报
    @FormUrlEncoded
    @POST("search/app/report")
    fun searchReport(@Field("keyWord") keyword: String,
                     @Field("searchType") searchType: Int,
                     @Field("reportType") reportType: Int = 2)
            : Observable<CoreResponse<String>>

    /**
     * Returns report reasons as a list of ReportReasonGroup and uses the shared default pageSource
     * when a Kotlin caller omits it.
     */
    @POST("video/report/reason/list")
    @FormUrlEncoded
    fun getReportReasons(@Field("pageSource") pageSource: String = "shanyinApp-category")
            : Observable<CoreResponse<List<ReportReasonGroup>>>

    // 拉取ab配置
    @POST("ab/front/info")
    @FormUrlEncoded
    fun getAbTestInfo(@Field("placeHolder") placeHolder: Int = 1)
            : Observable<CoreResponse<ABTestData>>

    /**
     * Decodes a single FollowUpdateSummary and uses the shared default pageSource, with no paging
     * fields.
     */
    @POST("user/followed/info")
    @FormUrlEncoded
    fun getFollowUpdateInfo(@Field("pageSource") pageSource: String = "shanyinApp-category")
            : Observable<CoreResponse<FollowUpdateSummary>>

    /**
     * Pages by a lastTimestamp value rather than a page number, with 10 items per page when
     * pageSize is omitted. Each item decodes as an UpdateFollower.
     */
    @POST("user/idolsUpdated")
    @FormUrlEncoded
    @Monitor(true)
    fun getUpdateFollowers(@Field("lastTimestamp") lastTimestamp: Long,
                           @Field("pageSize") pageSize: Int = 10)
            : Observable<CoreResponse<List<UpdateFollower>>>

    //拉取单个关注用户更新视频
    @POST("user/followed/single")
    @FormUrlEncoded
    fun getFollowSingleList(@Field("targetUid") targetUid: Int,
                            @Field("lastTimestamp") lastTimestamp: Long,
                            @Field("pageSize") pageSize: Int)
            : Observable<CoreResponse<SingleFollowData>>

    /**
     * Uses the same timestamp paging as getUpdateFollowers, but pageSize has no default and the
     * reply is a flat list of VideoBean.
     */
    @POST("user/followed/list")
    @FormUrlEncoded
    @Monitor(true)
    fun getFollowList(@Field("lastTimestamp") lastTimestamp: Long,
                      @Field("pageSize") pageSize: Int)
            : Observable<CoreResponse<List<VideoBean>>>

    /**
     * Batch load of videos. All ids go out as one String under videoIds, the same key
     * videoViewReport uses, so the caller must join them into the format the server expects before
     * calling.
     */
    @POST("video/v2/appCache/detail")
    @FormUrlEncoded
    @Monitor(true)
    fun getVideosById(@Field("videoIds") videoIds: String)
            : Observable<CoreResponse<List<VideoBean>>>

    //查询创作者激励申请状态
    @POST("incentive/creator/applyStatus")
    fun applyStatus(@Body request: RequestBody<Map<String, Any>>)
            : Observable<CoreResponse<UgcRewardApplyStatus>>

    //分享空间统计信息
    @POST("video/sharespace/app/getCountInfo")
    @FormUrlEncoded
    fun getShareSpaceCountInfo(@Field("shareId") shareId: String)
            : Observable<CoreResponse<ShareSpaceCountInfo>>

    //分享空间评论信息
    @POST("video/sharespace/app/pageCommentRecord")
    @FormUrlEncoded
    fun getShareSpaceComment(@Field("shareId") shareId: String,
                             @Field("pageNo") pageNum: Int,
                             @Field("pageSize") pageSize: Int)
            : Observable<CoreResponse<List<ShareSpaceComment>>>

    //分享空间 赞过记录
    @POST("video/sharespace/app/pageFavoriteRecord")
    @FormUrlEncoded
    fun getShareSpaceFavorite(@Field("shareId") shareId: String,
                              @Field("pageNo") pageNum: Int,
                              @Field("pageSize") pageSize: Int)
            : Observable<CoreResponse<List<ShareSpaceActionUser>>>

    //分享空间 播放数据
    @POST("video/sharespace/app/pagePlayRecord")
    @FormUrlEncoded
    fun getShareSpacePlay(@Field("shareId") shareId: String,
                          @Field("pageNo") pageNum: Int,
                          @Field("pageSize") pageSize: Int)
            : Observable<CoreResponse<List<ShareSpaceActionUser>>>

    //分享空间 转发记录
    @POST("video/sharespace/app/pageShareRecord")
    @FormUrlEncoded
    fun getShareSpaceShare(@Field("shareId") shareId: String,
                           @Field("pageNo") pageNum: Int,
                           @Field("pageSize") pageSize: Int)
            : Observable<CoreResponse<List<ShareSpaceActionUser>>>

    // 我的转发 视频分享列表  转发视频列表
    @POST(value = "video/shareRecordList")
    @FormUrlEncoded
    fun shareRecordList(@Field("lastTimestamp") lastTimestamp: Long = 0L, // 0为第一次
                        @Field("pageSize") pageSize: Int = 10)
            : Observable<CoreResponse<List<VideoBean>>>

    @POST("datashow/allow")
    fun debugModeAvailable(@Body request: Mid): Observable<CoreResponse<Boolean>>

    // 广告配置（开屏）
    @POST("ad/config")
    @FormUrlEncoded
    fun getAdConfig(@Field("channel") channel: String): Observable<CoreResponse<AdConfigBean>>

    // 各页面的广告位
    @POST("ad/position/info")
    @FormUrlEncoded
    fun getAdInfo(@Field("channel") channel: String): Observable<CoreResponse<List<AdPositionInfoVO>>>
}
