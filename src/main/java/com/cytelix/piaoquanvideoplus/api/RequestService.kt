/*
 * Wraps the app's HTTP endpoints in one singleton, so callers get RxJava Observables without
 * building API objects themselves. Each request method creates a RequestApi proxy through
 * HttpService.createApi with one of three fixed base URLs. It then calls the matching RequestApi
 * method with its arguments and returns the result after schedulersAndHandleResult. Most endpoints
 * use the long-video base URL; reportSendVideo uses a separate produce host, and applyStatus
 * builds its own API against a third host. The reporting methods add the current user's uid and
 * App's playId themselves, so callers pass only video and page context. The class holds no mutable
 * state of its own.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.RequestBody
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.piaoquanvideoplus.App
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
import com.cytelix.piaoquanvideoplus.common.upload.UploadFileType
import com.cytelix.piaoquanvideoplus.common.upload.UploadSceneType
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.schedulersAndHandleResult
import rx.Observable

/**
 * The private constructor keeps construction inside the companion, so the lazily created instance
 * is the only RequestService callers can reach.
 */
class RequestService private constructor() {

    companion object {
        /**
         * SYNCHRONIZED lazy initialisation builds the instance on first access and makes threads
         * racing on that first access all receive the same object.
         */
        val instance: RequestService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RequestService()
        }

        /** The form Kotlin callers use. */
        @JvmName("instanceOf")
        fun getInstance(): RequestService = instance
    }

    /**
     * The API proxy is requested again on every call, not stored in a field, so any reuse of
     * proxies is left to HttpService. The true flag is passed through unchanged to createApi.
     */
    private fun <T> createLongVideoApi(clazz: Class<T>): T {
        // Endpoint paths declared in RequestApi resolve against this base URL, which ends in a
        // slash, for every method here except reportSendVideo and applyStatus.
        return HttpService.createApi(clazz, "https://speed.api-host.example/longvideoapi/", true)
    }

    /**
     * Takes no parameters; the caller subscribes to the returned Observable to receive the
     * category tree.
     */
    fun getVideoCategories(): Observable<ResponseDataWrapper<CategoryResponseBean>> {
        return createLongVideoApi(RequestApi::class.java).getVideoCategories().schedulersAndHandleResult()
    }

    /**
     * Only categoryIdJson and the paging values are required. The other parameters default to
     * neutral values: empty strings, 0 for h5MsgVid, and 1 for sceneType and personalized. A plain
     * feed request can therefore omit them.
     */
    fun getCategoryVideoList(
        categoryIdJson: String,
        pageNo: Int,
        pageSize: Int,
        sceneType: Int = 1,
        pageSource: String = "",
        h5MsgVid: Int = 0,
        cutBoard: String = "",
        cutBoardInfo: String = "",
        personalized: Int = 1
    ): Observable<ResponseDataWrapper<List<VideoBean>>> {
        // Arguments are passed by position, so their order here must match the RequestApi
        // declaration exactly. Reordering either side silently swaps values of the same type.
        return createLongVideoApi(RequestApi::class.java).getCategoryVideoList(
            categoryIdJson,
            pageNo,
            pageSize,
            sceneType,
            pageSource,
            h5MsgVid,
            cutBoard,
            cutBoardInfo,
            personalized
        ).schedulersAndHandleResult()
    }

    /**
     * Fetches videos related to currentVideoId, with pageSize limiting how many come back.
     */
    fun getRecommendVideos(currentVideoId: Int, pageSize: Int, pageSource: String): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createLongVideoApi(RequestApi::class.java).getRecommendVideos(currentVideoId, pageSize, pageSource).schedulersAndHandleResult()
    }

    /**
     * Records that a video was shown. videoIds, when not empty, replaces the single videoId, so
     * one call can report a batch. abInfoData accepts null so callers can forward a nullable value
     * directly.
     */
    fun videoViewReport(
        videoId: Int,
        pageSource: String,
        videoIds: String = "",
        recommendId: String = "",
        recommendLogVO: String = "",
        abInfoData: String? = "",
        pageCategoryId: Int = 0,
        extParams: String = ""
    ): Observable<ResponseDataWrapper<String>> {
        // The first argument picks the id source. For example, videoId=42 with videoIds="" sends
        // "42", while videoIds="7,9" sends "7,9" and ignores videoId. The uid falls back to 0 when
        // getCurrentUser returns null, and a null abInfoData is sent as an empty string.
        return createLongVideoApi(RequestApi::class.java).videoViewReport(
            if (videoIds.isNotEmpty()) videoIds else videoId.toString(),
            pageSource,
            getCurrentUser()?.uid ?: 0,
            App.get().playId,
            recommendId,
            recommendLogVO,
            abInfoData ?: "",
            pageCategoryId,
            extParams
    ).schedulersAndHandleResult()
    }

    /**
     * Reports the start of playback. autoType is required; actionTriggerType and the
     * recommendation fields default to empty, so they may be omitted.
     */
    fun videoPlayReport(
        videoId: Int,
        pageSource: String,
        autoType: Int,
        actionTriggerType: String = "",
        recommendId: String = "",
        recommendLogVO: String = "",
        abInfoData: String? = "",
        pageCategoryId: Int = 0,
        extParams: String = ""
    ): Observable<ResponseDataWrapper<String>> {
        // Here actionTriggerType comes before the uid and playId, which differs from the view and
        // real-play reports. Each call must follow its own RequestApi order. The uid is 0 for a
        // logged-out user.
        return createLongVideoApi(RequestApi::class.java).videoPlayReport(
            videoId,
            pageSource,
            autoType,
            actionTriggerType,
            getCurrentUser()?.uid ?: 0,
            App.get().playId,
            recommendId,
            recommendLogVO,
            abInfoData ?: "",
            pageCategoryId,
            extParams

        ).schedulersAndHandleResult()
    }

    /**
     * Carries the same context fields as videoPlayReport but without autoType or
     * actionTriggerType.
     */
    fun videoRealPlayReport(
        videoId: Int,
        pageSource: String,
        recommendId: String = "",
        recommendLogVO: String = "",
        abInfoData: String? = "",
        pageCategoryId: Int = 0,
        extParams: String = ""
    ): Observable<ResponseDataWrapper<String>> {
        // The uid and playId are filled in the same way as in the other play reports: 0 when no
        // user is logged in, and the app-wide playId from App.get().
        return createLongVideoApi(RequestApi::class.java).videoRealPlayReport(
            videoId,
            pageSource,
            getCurrentUser()?.uid ?: 0,
            App.get().playId,
            recommendId,
            recommendLogVO,
            abInfoData ?: "",
            pageCategoryId,
            extParams
        ).schedulersAndHandleResult()
    }

    /**
     * Reports an action on a video identified by businessType. It also carries the share-chain ids
     * (rootLaunchShareId, parentShareId, shareId), which all default to empty.
     */
    fun videoActionReport(
        videoId: Int,
        pageSource: String,
        businessType: String,
        recommendId: String = "",
        recommendLogVO: String = "",
        abInfoData: String? = "",
        rootLaunchShareId: String = "",
        parentShareId: String = "",
        shareId: String = "",
        pageCategoryId: Int = 0,
        extParams: String = ""
    ): Observable<ResponseDataWrapper<String>> {
        // The argument order differs from this method's parameter order: businessType and
        // pageSource come before videoId. The uid and playId are inserted after videoId and before
        // the recommendation fields.
        return createLongVideoApi(RequestApi::class.java).videoActionReport(
            businessType,
            pageSource,
            videoId,
            getCurrentUser()?.uid ?: 0,
            App.get().playId,
            recommendId,
            recommendLogVO,
            abInfoData ?: "",
            rootLaunchShareId,
            parentShareId,
            shareId,
            pageCategoryId,
            extParams
        ).schedulersAndHandleResult()
    }

    /**
     * Unlike the other reports, this one adds no uid or playId. Every value, including shareDepth
     * and type (both default 1) and shareObjectId (default 0), comes from the caller.
     */
    fun videoShareReport(
        rootLaunchShareId: String = "" ,
        parentShareId: String = "",
        shareId: String = "" ,
        rootShareId: String = "",
        pageSource: String = "",
        shareDepth: Int = 1,
        shareObjectId: Int = 0,
        type: Int = 1,
        pageCategoryId: Int = 0
    ): Observable<ResponseDataWrapper<String>> {
        // All nine arguments are forwarded in declaration order with no transformation.
        return createLongVideoApi(RequestApi::class.java).videoShareReport(rootLaunchShareId, parentShareId, shareId, rootShareId, pageSource, shareDepth, shareObjectId, type, pageCategoryId).schedulersAndHandleResult()
    }

    /**
     * Returns the data needed to share videoId to a chat; pageSource tells the server where the
     * share began.
     */
    fun getWechatShareInfo(videoId: Int, pageSource: String): Observable<ResponseDataWrapper<VideoShareWechatInfo>> {
        return createLongVideoApi(RequestApi::class.java).getWechatShareInfo(videoId, pageSource).schedulersAndHandleResult()
    }

    /**
     * pageSource is supplied twice, filling two consecutive parameters of the RequestApi call with
     * the same value.
     */
    fun getMomentShareInfo(videoId: Int, pageSource: String): Observable<ResponseDataWrapper<String>> {
        return createLongVideoApi(RequestApi::class.java).getMomentShareInfo(videoId, pageSource, pageSource).schedulersAndHandleResult()
    }

    /**
     * abInfoData defaults to an empty string but may be null.
     */
    fun reportVideoShareWechatAction(videoId: Int, pageSource: String = "", abInfoData: String? = ""
    ): Observable<ResponseDataWrapper<String>> {
        // Unlike the view and play reports, a null abInfoData is forwarded as null rather than
        // turned into an empty string.
        return createLongVideoApi(RequestApi::class.java).reportVideoShareWechatAction(videoId, pageSource, abInfoData).schedulersAndHandleResult()
    }

    /**
     * Same shape as reportVideoShareWechatAction, but for the H5 share action; abInfoData is
     * likewise forwarded unchanged, null included.
     */
    fun reportVideoShareH5Action(videoId: Int, pageSource: String = "", abInfoData: String? = ""
    ): Observable<ResponseDataWrapper<String>> {
        return createLongVideoApi(RequestApi::class.java).reportVideoShareH5Action(videoId, pageSource, abInfoData).schedulersAndHandleResult()
    }

    /**
     * The reason groups returned here supply the choices a caller offers before calling
     * reportVideo.
     */
    fun getReportReasons(): Observable<ResponseDataWrapper<List<ReportReasonGroup>>> {
        return createLongVideoApi(RequestApi::class.java).getReportReasons().schedulersAndHandleResult()
    }

    /**
     * reason is sent as the raw string the caller supplies; nothing here checks it.
     */
    fun reportVideo(videoId: Int, reason: String): Observable<ResponseDataWrapper<String>> {
        return createLongVideoApi(RequestApi::class.java).reportVideo(videoId, reason).schedulersAndHandleResult()
    }

    /**
     * channel selects which advertising configuration the server returns.
     */
    fun getAdConfig(channel: String): Observable<ResponseDataWrapper<AdConfigBean>> {
        return createLongVideoApi(RequestApi::class.java).getAdConfig(channel).schedulersAndHandleResult()
    }

    /**
     * Returns a list of ad positions for the channel, typed with the advertisement module's
     * AdPositionInfoVO rather than a bean from this app.
     */
    fun getAdInfo(channel: String): Observable<ResponseDataWrapper<List<AdPositionInfoVO>>> {
        return createLongVideoApi(RequestApi::class.java).getAdInfo(channel).schedulersAndHandleResult()
    }

    /**
     * Loads a single video by id; the wrapper holds one VideoBean.
     */
    fun getVideoDetail(videoId: Int): Observable<ResponseDataWrapper<VideoBean>> {
        return createLongVideoApi(RequestApi::class.java).getVideoDetail(videoId).schedulersAndHandleResult()
    }


    /**
     * abInfoData is a non-null String here, unlike in the report methods, so callers holding a
     * nullable value must convert it first.
     */
    fun favoriteVideo(
        pageSource: String,
        videoId: Int,
        recommendId: String = "",
        recommendLogVO: String = "",
        abInfoData: String = "",
        extParams: String = "",
    ): Observable<ResponseDataWrapper<String>> {
        // pageSource comes before videoId both in this signature and in the forwarded call.
        return createLongVideoApi(RequestApi::class.java).favoriteVideo(pageSource, videoId, recommendId, recommendLogVO, abInfoData, extParams).schedulersAndHandleResult()
    }

    /**
     * Takes only the video and page source; no recommendation context is sent when removing a
     * favourite.
     */
    fun unFavoriteVideo(videoId: Int, pageSource: String): Observable<ResponseDataWrapper<String>> {
        return createLongVideoApi(RequestApi::class.java).unFavoriteVideo(videoId, pageSource).schedulersAndHandleResult()
    }

    /**
     * targetUid selects whose favourite folders are listed.
     */
    fun getFavoriteFolder(targetUid: Int): Observable<ResponseDataWrapper<List<GroupBean>>> {
        return createLongVideoApi(RequestApi::class.java).getFavoriteFolder(targetUid).schedulersAndHandleResult()
    }

    /**
     * Pages by cursor: lastTimestamp marks where the previous page ended, and pageSize caps the
     * result count.
     */
    fun getFavoriteList(
        favoriteId: Int,
        pageSize: Int,
        lastTimestamp: Long
    ): Observable<ResponseDataWrapper<List<VideoBean>>> {
        // The three values are forwarded unchanged.
        return createLongVideoApi(RequestApi::class.java).getFavoriteList(favoriteId, pageSize, lastTimestamp).schedulersAndHandleResult()
    }

    fun getOssTempToken(@UploadSceneType type: Int = 2, @UploadFileType fileType: Int = 1): Observable<ResponseDataWrapper<OssToken>> {
        return createLongVideoApi(RequestApi::class.java).getOssTempToken(type, fileType).schedulersAndHandleResult()
    }

    /**
     * Tells the server the user is not interested in videoId on the page named by pageSource.
     */
    fun unInterestVideo(videoId: Int, pageSource: String): Observable<ResponseDataWrapper<String>> {
        return createLongVideoApi(RequestApi::class.java).unInterestVideo(videoId, pageSource).schedulersAndHandleResult()
    }

    /**
     * Returns followed accounts with updates, paged by the lastTimestamp cursor.
     */
    fun getUpdateFollowers(lastTimestamp: Long): Observable<ResponseDataWrapper<List<UpdateFollower>>> {
        return createLongVideoApi(RequestApi::class.java).getUpdateFollowers(lastTimestamp).schedulersAndHandleResult()
    }

    /**
     * Cursor-paged like getUpdateFollowers, with pageSize added to cap the batch.
     */
    fun getFollowList(lastTimestamp: Long, pageSize: Int): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createLongVideoApi(RequestApi::class.java).getFollowList(lastTimestamp, pageSize).schedulersAndHandleResult()
    }

    /**
     * Restricts the follow feed to targetUid; the result comes back as a SingleFollowData object
     * rather than a bare list.
     */
    fun getFollowSingleList(targetUid: Int,lastTimestamp: Long, pageSize: Int): Observable<ResponseDataWrapper<SingleFollowData>> {
        return createLongVideoApi(RequestApi::class.java).getFollowSingleList(targetUid,lastTimestamp, pageSize).schedulersAndHandleResult()
    }

    /**
     * Takes no parameters and returns one summary object.
     */
    fun getFollowUpdateInfo(): Observable<ResponseDataWrapper<FollowUpdateSummary>> {
        return createLongVideoApi(RequestApi::class.java).getFollowUpdateInfo().schedulersAndHandleResult()
    }

    /**
     * The defaults fix the comment tree shape when callers pass only paging and the video id:
     * oneLayerNum 1, twoLayerNum 3, sortType 1 and commentTwoNum 10.
     */
    fun getVideoComments(
        pageSize: Int,
        pageNum: Int,
        videoId: Int,
        oneLayerNum: Int = 1,
        twoLayerNum: Int = 3,
        sortType: Int = 1,
        commentTwoNum: Int = 10
    ): Observable<ResponseDataWrapper<CommentBeanWrapper>> {
        // The seven values are forwarded positionally in declaration order.
        return createLongVideoApi(RequestApi::class.java).getVideoComments(
            pageSize,
            pageNum,
            videoId,
            oneLayerNum,
            twoLayerNum,
            sortType,
            commentTwoNum
        ).schedulersAndHandleResult()
    }

    /**
     * Loads replies under topCommentId. Paging is by pageNum here, not by timestamp, and sortType
     * defaults to 1 as in getVideoComments.
     */
    fun getVideoSecondComments(
        pageSize: Int,
        pageNum: Int,
        videoId: Int,
        topCommentId: String,
        sortType: Int = 1
    ): Observable<ResponseDataWrapper<SecondCommentBeanWrapper>> {
        // The arguments keep the same order as the parameters.
        return createLongVideoApi(RequestApi::class.java).getVideoSecondComments(
            pageSize,
            pageNum,
            videoId,
            topCommentId,
            sortType
        ).schedulersAndHandleResult()
    }

    /**
     * The created comment is returned as a CommentBean, so the caller can insert it without
     * reloading the list.
     */
    fun sendComment(videoId: Int, content: String): Observable<ResponseDataWrapper<CommentBean>> {
        return createLongVideoApi(RequestApi::class.java).sendComment(videoId, content).schedulersAndHandleResult()
    }

    /**
     * topCommentId anchors the thread, and repliedCommentId names the comment being answered;
     * replyType is passed through unchanged.
     */
    fun sendSecondComment(topCommentId: String, repliedCommentId: String, replyType: Int, content: String): Observable<ResponseDataWrapper<SecondCommentBean>>{
        return createLongVideoApi(RequestApi::class.java).sendSecondComment(topCommentId, repliedCommentId, replyType, content).schedulersAndHandleResult()
    }

    /**
     * status carries the new praise state and type defaults to 1; both are sent as given.
     */
    fun commentPraise(commentId: String, status: Int, type: Int = 1): Observable<ResponseDataWrapper<String>> {
        return createLongVideoApi(RequestApi::class.java).commentPraise(commentId, status,type).schedulersAndHandleResult()
    }

    /**
     * Same parameters and defaults as commentPraise, sent to the separate step endpoint.
     */
    fun commentStep(commentId: String, status: Int, type: Int = 1): Observable<ResponseDataWrapper<String>>{
        return createLongVideoApi(RequestApi::class.java).commentStep(commentId, status,type).schedulersAndHandleResult()
    }

    /**
     * Both the video and the comment id are sent, so the report is tied to its video.
     */
    fun commentReport(videoId: Int, commentId: String): Observable<ResponseDataWrapper<String>> {
        return createLongVideoApi(RequestApi::class.java).commentReport(videoId, commentId).schedulersAndHandleResult()
    }

    /**
     * type has no default here, unlike commentPraise and commentStep, so callers must always
     * supply it.
     */
    fun commentDelete(commentId: String, type: Int): Observable<ResponseDataWrapper<String>> {
        return createLongVideoApi(RequestApi::class.java).commentDelete(commentId, type).schedulersAndHandleResult()
    }

    // 获取搜索热词
    fun getSearchHotWords(): Observable<ResponseDataWrapper<List<HotSearchWord>>> {
        // Returns the hot-word list with no request parameters.
        return createLongVideoApi(RequestApi::class.java).getSearchHotWords().schedulersAndHandleResult()
    }

    /**
     * Fills in 10 and 1 in the positions where searchVideo and searchUser pass pageSize and
     * pageNo, so callers of this combined search cannot page it.
     */
    fun searchKeyword(keyword: String): Observable<ResponseDataWrapper<SearchAllResultBean>> {
        return createLongVideoApi(RequestApi::class.java).searchKeyword(keyword, 10, 1).schedulersAndHandleResult()
    }

    /**
     * Video-only search, with paging chosen by the caller.
     */
    fun searchVideo(keyword: String, pageSize: Int, pageNo: Int): Observable<ResponseDataWrapper<SearchVideoResultBean>> {
        return createLongVideoApi(RequestApi::class.java).searchVideo(keyword, pageSize, pageNo).schedulersAndHandleResult()
    }

    /**
     * User-only search, with the same paging parameters as searchVideo.
     */
    fun searchUser(keyword: String, pageSize: Int, pageNo: Int): Observable<ResponseDataWrapper<SearchUserResultBean>> {
        return createLongVideoApi(RequestApi::class.java).searchUser(keyword, pageSize, pageNo).schedulersAndHandleResult()
    }

    /**
     * Paged by pageNo alone; the page size is left to the RequestApi side.
     */
    fun getSearchRecommendVideos(pageNo: Int): Observable<ResponseDataWrapper<List<SearchHotVideo>>> {
        return createLongVideoApi(RequestApi::class.java).getSearchRecommendVideos(pageNo).schedulersAndHandleResult()
    }

    /**
     * searchType tells the server which kind of search the keyword belongs to.
     */
    fun searchReport(keyword: String, searchType: Int): Observable<ResponseDataWrapper<String>> {
        return createLongVideoApi(RequestApi::class.java).searchReport(keyword, searchType).schedulersAndHandleResult()
    }

    /**
     * Takes no parameters and returns the system configuration object.
     */
    fun getConfig(): Observable<ResponseDataWrapper<SysConfig>> {
        return createLongVideoApi(RequestApi::class.java).getConfig().schedulersAndHandleResult()
    }

    /**
     * appActivityAmount is a Long, unlike the other Int ids here; the four values are sent
     * unchanged to start a payment.
     */
    fun payActivityMoney(productType: Int, paymentType: Int, appActivityId: Int, appActivityAmount: Long): Observable<ResponseDataWrapper<ActivityPaymentInfo>> {
        return createLongVideoApi(RequestApi::class.java).payActivityMoney(productType, paymentType, appActivityId, appActivityAmount).schedulersAndHandleResult()
    }

    /**
     * Returns only an Int status code for orderId, which callers compare against their own status
     * values.
     */
    fun getOrderStatus(orderId: String): Observable<ResponseDataWrapper<Int>> {
        return createLongVideoApi(RequestApi::class.java).getOrderStatus(orderId).schedulersAndHandleResult()
    }

    /**
     * Returns the share payload used to invite someone into appActivityId.
     */
    fun inviteFriendJoin(appActivityId: Int): Observable<ResponseDataWrapper<ActivityShareInfo>> {
        return createLongVideoApi(RequestApi::class.java).inviteFriendJoin(appActivityId).schedulersAndHandleResult()
    }

    /**
     * Takes no parameters and returns the current activity's info.
     */
    fun getActivityInfo(): Observable<ResponseDataWrapper<ActivityInfo>> {
        return createLongVideoApi(RequestApi::class.java).getActivityInfo().schedulersAndHandleResult()
    }

    /**
     * videoIds is a single string holding the requested ids; this method passes it on without
     * splitting or checking it.
     */
    fun getVideosById(videoIds: String): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createLongVideoApi(RequestApi::class.java).getVideosById(videoIds).schedulersAndHandleResult()
    }

    /**
     * The response carries only a String, so callers refresh their own lists after a delete.
     */
    fun deleteVideo(videoId: Int): Observable<ResponseDataWrapper<String>> {
        return createLongVideoApi(RequestApi::class.java).deleteVideo(videoId).schedulersAndHandleResult()
    }

    /**
     * Publishes an uploaded video. Sizes and extension are required. Text fields, cover path and
     * topicId may be null, while produceProjectId defaults to an empty string and reserve to "".
     */
    fun sendVideo(
        totalTime: Int,
        width: Int,
        height: Int,
        coverImgWidth: Int,
        coverImgHeight: Int,
        fileExtensions: String,
        videoPath: String?,
        title: String? = null,
        descr: String? = null,
        rotate: Int = 0,
        coverImgPath: String? = null,
        viewStatus: Int = 1,
        videoFromScene: Int = 1,
        produceProjectId: String? = "",
        topicId: Int? = null,
        reserve: String = ""
    ): Observable<ResponseDataWrapper<VideoBean>> {
        // All sixteen values go out in declaration order, nulls included; no defaults are applied
        // here.
        return createLongVideoApi(RequestApi::class.java).sendVideo(
            totalTime,
            width,
            height,
            coverImgWidth,
            coverImgHeight,
            fileExtensions,
            videoPath,
            title,
            descr,
            rotate,
            coverImgPath,
            viewStatus,
            videoFromScene,
            produceProjectId,
            topicId,
            reserve
        ).schedulersAndHandleResult()
    }

    /**
     * Same pattern as createLongVideoApi, but against the produce host, which shares the
     * long-video path; only reportSendVideo uses it.
     */
    private fun <T> createProduceApi(clazz: Class<T>): T {
        return HttpService.createApi(clazz, "https://clipapi.api-host.example/longvideoapi/", true)
    }

    /**
     * videoId is a Long here while the other video methods use Int, and fromeSceneType defaults to
     * 2.
     */
    fun reportSendVideo(projectId: String, videoId: Long, fromeSceneType: Int = 2): Observable<ResponseDataWrapper<String>> {
        return createProduceApi(RequestApi::class.java).reportSendVideo(projectId,videoId, fromeSceneType).schedulersAndHandleResult()
    }

    /**
     * Edits an existing video's cover, text, visibility and topic; topicId and coverImgPath may be
     * null.
     */
    fun updateVideo(
        videoId: Int,
        coverImgPath: String?,
        coverImgWidth: Int,
        coverImgHeight: Int,
        title: String,
        desc: String,
        viewStatus: Int,
        topicId: Int?
    ): Observable<ResponseDataWrapper<VideoBean>> {
        // The 1 between viewStatus and topicId is a fixed value that callers of updateVideo cannot
        // change.
        return createLongVideoApi(RequestApi::class.java).updateVideo(
            videoId,
            coverImgPath,
            coverImgWidth,
            coverImgHeight,
            title,
            desc,
            viewStatus,
            1,
            topicId
        ).schedulersAndHandleResult()
    }

    /**
     * Every parameter defaults to null, so callers send only the ones they have, for example a
     * videoId alone or a videoPath with its totalTime.
     */
    fun getCoverImagePaths(videoId: Int? = null, videoPath: String? = null, totalTime: Int? = null ): Observable<ResponseDataWrapper<VideoFramesBean>> {
        return createLongVideoApi(RequestApi::class.java).getCoverImagePaths(videoId,videoPath,totalTime).schedulersAndHandleResult()
    }

    /**
     * Same default scene and file type as getOssTempToken, but returns the STS credential type and
     * has no annotations limiting the values.
     */
    fun getStsToken(type: Int = 2, fileType: Int = 1): Observable<ResponseDataWrapper<OssStsToken>> {
        return createLongVideoApi(RequestApi::class.java).getStsToken(type,fileType).schedulersAndHandleResult()
    }

    /**
     * sortType is forwarded to control how the user page's videos are ordered.
     */
    fun getMinePageVideoAndFavoriteData(targetUid: Int, sortType: Int): Observable<ResponseDataWrapper<MinePageVideoAndFavoriteData>> {
        return createLongVideoApi(RequestApi::class.java).getMinePageVideoAndFavoriteData(targetUid, sortType).schedulersAndHandleResult()
    }

    /**
     * The first argument is a fixed category key that callers cannot override; only paging is
     * exposed.
     */
    fun videoChooseMusicCategory(pageNo: Int, pageSize: Int): Observable<ResponseDataWrapper<VideoChooseMusicCategoryNameBean>> {
        return createLongVideoApi(RequestApi::class.java).videoChooseMusicCategory("shanyinApp-category", pageNo, pageSize).schedulersAndHandleResult()
    }

    /**
     * Cursor-paged by lastTimestamp like the follow feeds.
     */
    fun shareRecordList(lastTimestamp: Long, pageSize: Int): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return createLongVideoApi(RequestApi::class.java).shareRecordList(lastTimestamp, pageSize).schedulersAndHandleResult()
    }

    /**
     * shareId selects the share whose counters are returned.
     */
    fun getShareSpaceCountInfo(shareId: String): Observable<ResponseDataWrapper<ShareSpaceCountInfo>> {
        return createLongVideoApi(RequestApi::class.java).getShareSpaceCountInfo(shareId).schedulersAndHandleResult()
    }

    /**
     * The four share-space list methods share the shape (shareId, pageNum, pageSize) and differ
     * only in endpoint and item type.
     */
    fun getShareSpaceComment(shareId: String, pageNum: Int, pageSize: Int): Observable<ResponseDataWrapper<List<ShareSpaceComment>>> {
        return createLongVideoApi(RequestApi::class.java).getShareSpaceComment(shareId, pageNum, pageSize).schedulersAndHandleResult()
    }

    /**
     * Returns users who played the shared item, one page at a time.
     */
    fun getShareSpacePlay(shareId: String, pageNum: Int, pageSize: Int): Observable<ResponseDataWrapper<List<ShareSpaceActionUser>>> {
        return createLongVideoApi(RequestApi::class.java).getShareSpacePlay(shareId, pageNum, pageSize).schedulersAndHandleResult()
    }

    /**
     * Returns users who shared it onward, with the same paging as getShareSpacePlay.
     */
    fun getShareSpaceShare(shareId: String, pageNum: Int, pageSize: Int): Observable<ResponseDataWrapper<List<ShareSpaceActionUser>>> {
        return createLongVideoApi(RequestApi::class.java).getShareSpaceShare(shareId, pageNum, pageSize).schedulersAndHandleResult()
    }

    /**
     * Returns users who favourited it, with the same paging.
     */
    fun getShareSpaceFavorite(shareId: String, pageNum: Int, pageSize: Int): Observable<ResponseDataWrapper<List<ShareSpaceActionUser>>> {
        return createLongVideoApi(RequestApi::class.java).getShareSpaceFavorite(shareId, pageNum, pageSize).schedulersAndHandleResult()
    }

    /**
     * The raw mid string is wrapped in a Mid object before the call.
     */
    fun debugModeAvailable(mid: String): Observable<ResponseDataWrapper<Boolean>>{
        return createLongVideoApi(RequestApi::class.java).debugModeAvailable(Mid(mid)).schedulersAndHandleResult()
    }

    /**
     * Unlike every other request method, this one builds its API inline against its own base URL
     * instead of going through a helper.
     */
    fun applyStatus(): Observable<ResponseDataWrapper<UgcRewardApplyStatus>> {
        // The true flag matches the value the two helpers pass to createApi.
        val api = HttpService.createApi(RequestApi::class.java,"https://api.api-host.example/", true)
        // RequestBody.build receives an empty map, so the request carries no fields of its own.
        val body = RequestBody.build(mapOf<String, Any>())
        // It is piped through schedulersAndHandleResult like every other request method.
        return api.applyStatus(body).schedulersAndHandleResult()
    }
}
