/*
 * Builds and sends the app's analytics and moderation requests: video exposure, play, replay,
 * action, share, report and dislike events, plus generic common-report events for buttons, player
 * errors, stalls, DNS and HTTP timings, and ads. Each function assembles its payload from a
 * VideoBean or from plain arguments, often logs it under the "_report" tag, and hands the
 * subscription from RequestService or CommonService to rxManager. The video events share
 * buildVideoBeanExtParams, which turns ReportField-annotated fields into a JSON string. The only
 * mutable state is startPlayTime: refreshStartPlayTime must set it before reportPlayDuration will
 * send anything.
 */
package com.cytelix.piaoquanvideoplus.common

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.api.CommonService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.annotation.ReportField
import com.cytelix.piaoquanvideoplus.common.video.TsLengthReport
import com.cytelix.piaoquanvideoplus.database.dao.VideoCacheDao
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.currentUser
import java.util.Date

/**
 * These constants are the literal business-type strings sent to the server. A Kotlin name can
 * differ from its text (VIDEO_PLAY_COST_TIME sends "videoPlaySuccessTime"), so changing the text
 * changes what the server receives.
 */
const val VIDEO_START_SERVICE_FAIL = "videoStartServiceFail"

const val VIDEO_PLAY_SEEK_START = "videoPlaySeekStart"
//视频播放seek的结果，播放视频执行seek后，上报此事件
const val VIDEO_PLAY_SEEK_SUCCESS = "videoPlaySeekSuccess"

//视频播放执行重试时上报此事件
const val VIDEO_PLAY_RESUME = "videoPlayResume"
//视频播放执行重试的结果
const val VIDEO_PLAY_RESUME_SUCCESS = "videoPlayResumeSuccess"

//视频播放消耗的时间
const val VIDEO_PLAY_COST_TIME = "videoPlaySuccessTime"

/**
 * playerErrorReport sends this as the BusinessType of every player error.
 */
const val VIDEO_PLAYER_ERROR = "videoPlayError"

//视频播放卡顿事件
const val VIDEO_PLAY_SLOW = "videoPlaySlow"

/**
 * dnsCostTimeReport sends this as its BusinessType.
 */
const val DNS_COST_TIME = "dnsParseCostTime"

/**
 * Fetch-related business types. httpFetchReport wraps whatever businessType it receives in
 * BusinessType unchanged.
 */
const val HTTP_FETCH_FAIL = "FetchFail"
const val HTTP_FETCH_SLOW = "FetchSlow"
const val HTTP_FETCH_DURATION = "FetchDuration"

/**
 * 视频举报弹窗
 */
fun showReportWindow(context: Context, videoId: Int,
                      showCallback: () -> Unit, dismissCallback: () -> Unit) {
    // Asks the server for the list of report reasons first. ReportSubscriber receives the result
    // together with both callbacks and the video id, so showing and dismissing the window happen
    // there, not here.
    rxManager.add(RequestService.getInstance().getReportReasons()
            .subscribe(ReportSubscriber(showCallback, context, videoId, dismissCallback)))
}

/**
 * 视频举报
 */
fun report(reportReason: String, videoId: Int, context: Context) {
    // The toast is shown before the request is even subscribed, so the user sees it whatever the
    // server later answers.
    ToastUtil.showToast("举报成功")
    rxManager.add(RequestService.getInstance().reportVideo(videoId, reportReason).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * Sends one exposure event for a whole list of videos. Ids are joined with "," and recommendId and
 * recommendLogVO with "-", so positions stay aligned: videos 5, 7 and 9 give "5,7,9". categoryId
 * and abInfoData are overwritten on each pass, so they end up holding the last video's values. An
 * empty list sends nothing and leaves the cache untouched.
 */
fun videoViewBatchReport(pageSource: String, toBeReportVideos: List<VideoBean>) {

    val idString = StringBuffer()
    val recommendIdString = StringBuffer()
    val recommendLogString = StringBuffer()
    var abInfoData = ""
    var categoryId = 0

    var extParams = ""

    if (toBeReportVideos.isNotEmpty()) {
        for ((index, videoBean) in toBeReportVideos.withIndex()) {
            idString.append(videoBean.id.toString())

            categoryId = videoBean.pageCategoryId

            recommendIdString.append(videoBean.recommendId)

            recommendLogString.append(videoBean.recommendLogVO)

            abInfoData = videoBean.abInfoData

            if (index != toBeReportVideos.lastIndex) {
                idString.append(",")
                recommendIdString.append("-")
                recommendLogString.append("-")
            } else {
                // extParams is built only at the last index, so it describes the last video alone.
                extParams = buildVideoBeanExtParams(videoBean)
            }
        }

        // Cache entries for all listed videos are removed before the request is sent, whether or
        // not the request later succeeds.
        VideoCacheDao.removeVideoCache(toBeReportVideos)

        // The single video id is -1 because the batch ids travel in the joined id string instead.
        rxManager.add(RequestService.getInstance().videoViewReport(
                -1,
                pageSource,
                idString.toString(),
                recommendIdString.toString(),
                recommendLogString.toString(),
                abInfoData,
                categoryId, extParams).subscribe(object : BaseResponseSubscriber<String>() {
            override fun responseOnNext(t: String) {
                Log.e("_report", "在$pageSource" + " pageCategoryId=$categoryId" + ",成功上报了视频ID：$idString" + " , extParams = $extParams")
            }
        }))
    }
}

/**
 * Serializes a VideoBean's report fields into a JSON object string. The map starts with
 * "videoFiledReport" set to "". It then adds each declared VideoBean field that carries
 * ReportField, read by reflection under its field name, and finally the four project keys. Because
 * the project keys are written last, they overwrite any annotated field with the same name.
 * Without produceProjectDataV2, the three ids become "" and canProduce becomes 0.
 */
fun buildVideoBeanExtParams(videoBean: VideoBean): String {
    val resultMap = mutableMapOf<String, Any?>()
    resultMap["videoFiledReport"] = ""
    // 带有ReportField注解的字段一并上报
    val videoBeanClass = VideoBean::class.java
    // declaredFields lists only fields declared in VideoBean itself, so annotated fields of a
    // superclass are not included.
    val declaredFields = videoBeanClass.declaredFields
    for (field in declaredFields) {
        if (field.isAnnotationPresent(ReportField::class.java)) {
            // Kotlin properties are backed by private fields, so without this field.get would
            // throw IllegalAccessException.
            field.isAccessible = true
            resultMap[field.name] = field.get(videoBean)
        }
    }
    resultMap["projectId"] = videoBean.produceProjectDataV2?.projectId ?: ""
    resultMap["parentProjectId"] = videoBean.produceProjectDataV2?.parentProjectId ?: ""
    resultMap["rootProjectId"] = videoBean.produceProjectDataV2?.rootProjectId ?: ""
    resultMap["canProduce"] = videoBean.produceProjectDataV2?.canReproduce ?: 0
    return Gson().toJson(resultMap)
}

/**
 * 视频曝光上报
 */
fun videoViewReport(videoBean: VideoBean) {

    // The single-video exposure path does the same cache removal and send as the batch version,
    // but passes the real id and the video's own page source.
    val extParams = buildVideoBeanExtParams(videoBean)
    Log.e("_report", "videoViewReport id=" + videoBean.id + ", pageSource=" + videoBean.belongPageSource + " pageCategoryId=" + videoBean.pageCategoryId + " extParams = $extParams")

    VideoCacheDao.removeVideoCache(videoBean)

    rxManager.add(RequestService.getInstance().videoViewReport(
            videoBean.id,
            videoBean.belongPageSource,
            recommendId = videoBean.recommendId,
            recommendLogVO = videoBean.recommendLogVO,
            abInfoData = videoBean.abInfoData,
            pageCategoryId = videoBean.pageCategoryId, extParams = extParams).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {
        }
    }))
}

/**
 * 视频实际上被播放的视频上报
 */

fun videoPlayReport(videoBean: VideoBean, autoType: Long, actionTriggerType: String = "") {
    // Each play sends three reports: TsLengthReport, a queued "videoPlay" task in
    // VideoActionReportService, and the direct videoPlayReport request. autoType is narrowed with
    // toInt, so values outside the Int range wrap.
    val extParams = buildVideoBeanExtParams(videoBean)
    TsLengthReport.report(videoBean)
    Log.e("_report", "VideoPlayTrace videoPlayReport id=" + videoBean.id + ", pageSource=" + videoBean.belongPageSource + " , autoType=" + autoType + " pageCategoryId = ${videoBean.pageCategoryId} , extParams = $extParams , actionTriggerType = $actionTriggerType")
    VideoActionReportService.addReportTask(videoBean.belongPageSource,"videoPlay",videoBean.id)
    rxManager.add(RequestService.getInstance().videoPlayReport(
            videoBean.id,
            videoBean.belongPageSource,
            autoType.toInt(),
            actionTriggerType,
            videoBean.recommendId,
            videoBean.recommendLogVO,
            videoBean.abInfoData,
            videoBean.pageCategoryId, extParams).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {
        }
    }))
}

/**
 * 视频被重新播放执行的上报
 */
fun videoReplayPlayReport(videoBean: VideoBean) {
    // Unlike videoPlayReport, the replay path sends only videoRealPlayReport, without
    // TsLengthReport or the queued action task.
    val extParams = buildVideoBeanExtParams(videoBean)
    Log.e("_report", "videoReplayPlayReport id=" + videoBean.id + ", pageSource=" + videoBean.belongPageSource + " , pageCategoryId = ${videoBean.pageCategoryId} , extParams = $extParams")

    rxManager.add(RequestService.getInstance().videoRealPlayReport(
            videoBean.id,
            videoBean.belongPageSource,
            videoBean.recommendId,
            videoBean.recommendLogVO,
            videoBean.abInfoData,
            videoBean.pageCategoryId, extParams).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * 视频行为上报，videoActionType为行为类型
 * params不为空时作为extParams上报，否则使用视频的扩展参数
 */

fun videoActionReport(videoBean: VideoBean, videoActionType: String, shareId: String = "", params: Any? = null) {
    // A non-null params object replaces the video's ext params entirely and is serialized with
    // Gson as given. Only a null params falls back to buildVideoBeanExtParams.
    val extParams = params?.let {
        Gson().toJson(it)
    } ?: buildVideoBeanExtParams(videoBean)

    // "videoPlaySuccess" is logged with the VideoPlayTrace prefix, matching the log line of
    // videoPlayReport. The request itself is the same for every action type.
    if (videoActionType == "videoPlaySuccess") {
        Log.e("_report", "VideoPlayTrace $videoActionType id=" + videoBean.id + ", pageSource=" + videoBean.belongPageSource + ", extParams = $extParams")
    } else {
        Log.e("_report", "videoActionReport id=" + videoBean.id + ", pageSource=" + videoBean.belongPageSource + " , videoActionType=" + videoActionType + " , extParams = $extParams")
    }

    // shareId fills three consecutive arguments of the request.
    rxManager.add(RequestService.getInstance().videoActionReport(videoBean.id,
            videoBean.belongPageSource,
            videoActionType,
            videoBean.recommendId,
            videoBean.recommendLogVO,
            videoBean.abInfoData,
            shareId,
            shareId,
            shareId,
            videoBean.pageCategoryId, extParams).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * 视频分享上报
 */
fun videoShareReport(shareId: String, pageSource: String, shareDepth: Int, shareObjectId: Int, type: Int, pageCategoryId: Int) {
    Log.e("_report", "videoShareReport  pageSource=" + pageSource + " , pageCategoryId=" + pageCategoryId)
    // shareId fills the first four arguments of the request.
    rxManager.add(RequestService.getInstance().videoShareReport(shareId, shareId, shareId, shareId,
            pageSource, shareDepth, shareObjectId, type, pageCategoryId).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {
        }
    }))
}

/**
 * All parameters are nullable with defaults. Null pageSource, buttonType and buttonStatus are
 * replaced by "" or 0 before the call, while extParams is passed on as it is, possibly null.
 */
fun buttonClickReport(pageSource: String? = "", buttonType: String? = "", buttonStatus: Int? = 0, extParams: Any? = null) {
    rxManager.add(CommonService.getInstance().buttonClickReport(pageSource ?: "", buttonType
            ?: "", buttonStatus ?: 0, extParams).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {
        }
    }))
}

/**
 * Sends the video id and page source to the server's not-interested endpoint.
 */
fun unInterestVideo(videoId: Int, pageSource: String) {
    rxManager.add(RequestService.getInstance().unInterestVideo(videoId, pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * Sentinel for "no play start recorded". A current Date().time is positive, so -1 cannot be
 * mistaken for a real start.
 */
private val START_PLAY_TIME_UNDEFINED: Long = -1

private var startPlayTime = START_PLAY_TIME_UNDEFINED

fun resetStartPlayTime() {
    startPlayTime = START_PLAY_TIME_UNDEFINED
}

/**
 * Records wall-clock milliseconds. Because Date follows the system clock, a clock change before
 * reportPlayDuration runs alters the measured duration.
 */
fun refreshStartPlayTime() {
    startPlayTime = Date().time
}

/**
 * 上报108001事件，播放时长不少于100ms时上报，之后重置开始播放时间
 */
fun reportPlayDuration(videoBean: VideoBean?) {
    // With no recorded start, nothing is sent and the state is left unchanged.
    if (startPlayTime != START_PLAY_TIME_UNDEFINED) {
        val playDuration = Date().time - startPlayTime
        Log.e("reportPlayDuration", "playDuration = $playDuration")

        // Example: a start of 1000 and a now of 1250 gives 250 ms, which is sent; a start of 1000
        // and a now of 1080 gives 80 ms, which is dropped. In both cases the start is reset
        // afterwards, so a second call sends nothing until refreshStartPlayTime runs again.
        if (playDuration >= 100) {
            // App's playId is used as the client session. A null videoBean yields an empty page
            // source, empty abInfo and video id 0.
            val clientSession = App.get().playId
            val uId = currentUser?.uid ?: 0
            val pageSource = videoBean?.belongPageSource ?: ""
            val abInfo = videoBean?.abInfoData ?: ""
            rxManager.add(CommonService.getInstance().commonReport(50L, 108001,
                    CommonReportExtData(pageSource, playDuration = playDuration, videoId = videoBean?.id ?: 0, playId = clientSession, uid = uId, abInfoData = abInfo))
                    .subscribe(object : BaseResponseSubscriber<String>() {
                        override fun responseOnNext(t: String) {

                        }
                    }))
        }

        resetStartPlayTime()
    }
}

/**
 * 上报1122事件
 */
fun reportLaunchAction(appLaunchReportParams: String) {
    // The launch parameters string is sent alongside a fixed ApplaunchCommonData("categoryTab").
    rxManager.add(CommonService.getInstance().commonReport(60L, 1122,
            ApplaunchCommonData("categoryTab"), appLaunchReportParams).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * 上报100事件，搜索按钮点击事件
 */
fun searchButtonClickReport(pageSource: String) {
    // SearchButtonParams is built with no arguments, so only the page source varies between calls.
    rxManager.add(CommonService.getInstance().commonReport(30, 100, SearchButtonParams(), pageSource = pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * 上报100事件，比较特殊，自定义上报数据
 */
fun bizTypeAndObjectTypeReport(pageSource: String, bizTypeAndObjectType: BizTypeAndObjectType) {
    // Gson serializes the object only for the log; the request receives the object itself.
    Log.e("_report", "pageSource = $pageSource , bizTypeAndObjectType = ${Gson().toJson(bizTypeAndObjectType)}")
    rxManager.add(CommonService.getInstance().commonReport(30, 100, bizTypeAndObjectType, pageSource = pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * This overload and the map overloads after it use the same event arguments (30, 100) as the typed
 * ones. They differ only in which keys go into the payload map.
 */
fun bizTypeAndObjectTypeReport(objectType: String, businessType: String, videoId: Int, pageSource: String) {
    rxManager.add(CommonService.getInstance().commonReport(30, 100, mapOf<Any, Any>("objectType" to objectType, "businessType" to businessType, "videoId" to videoId), pageSource = pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * Adds "rootPageSource" to the keys of the previous overload.
 */
fun bizTypeAndObjectTypeReport(objectType: String, businessType: String, videoId: Int, pageSource: String, rootPage: String) {
    rxManager.add(CommonService.getInstance().commonReport(30, 100, mapOf<Any, Any>("objectType" to objectType, "businessType" to businessType, "rootPageSource" to rootPage, "videoId" to videoId), pageSource = pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * Same as the previous overload, but without a video id.
 */
fun bizTypeAndObjectTypeReport(objectType: String, businessType: String, pageSource: String, rootPage: String) {
    rxManager.add(CommonService.getInstance().commonReport(30, 100, mapOf<Any, Any>("objectType" to objectType, "businessType" to businessType, "rootPageSource" to rootPage), pageSource = pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * The caller's map is passed through unchanged, with no extParams.
 */
fun bizTypeAndObjectTypeReport(map: Map<Any, Any>, pageSource: String) {
    rxManager.add(CommonService.getInstance().commonReport(30, 100, map, pageSource = pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

fun bizTypeAndObjectTypeReport(map: Map<Any, Any>, pageSource: String, extParams: Any?) {
    rxManager.add(CommonService.getInstance().commonReport(30, 100, map, extParams, pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * The page source is always sent as "".
 */
fun bizTypeAndObjectTypeReport(bizTypeAndObjectType: BizTypeAndObjectType) {
    Log.e("_report", " bizTypeAndObjectType = ${Gson().toJson(bizTypeAndObjectType)}")
    rxManager.add(CommonService.getInstance().commonReport(30, 100, bizTypeAndObjectType, pageSource = "").subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * pageSource defaults to "", as in the single-argument overload. A null extParams is still logged,
 * as Gson's "null".
 */
fun bizTypeAndObjectTypeReport(bizTypeAndObjectType: BizTypeAndObjectType, extParams: Any?, pageSource: String = "") {
    Log.e("_report", "pageSource = $pageSource , bizTypeAndObjectType = ${Gson().toJson(bizTypeAndObjectType)} , extParams = ${Gson().toJson(extParams)}")
    rxManager.add(CommonService.getInstance().commonReport(30, 100, bizTypeAndObjectType, extParams, pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * Same as sendSimpleEventReportRequest, except that the first argument is 70L instead of 30L and
 * the payloads are logged.
 */
fun sendVideoTrackReportRequest(pageSource: String, commonReportExtData: Any? = null, extParams: Any? = null) {
    Log.e("_report", "sendVideoTrackReportRequest ${Gson().toJson(commonReportExtData)} , ${Gson().toJson(extParams)}")
    rxManager.add(CommonService.getInstance().commonReport(70L, 100, commonReportExtData, extParams, pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * Shared sender for the player and network helpers below. It logs nothing, so each caller logs its
 * own values.
 */
fun sendSimpleEventReportRequest(pageSource: String, commonReportExtData: Any? = null, extParams: Any? = null) {
    rxManager.add(CommonService.getInstance().commonReport(30L, 100, commonReportExtData, extParams, pageSource).subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}

/**
 * 上报player事件
 */
fun playerEventReport(pageSource: String, businessType: String, type: Int) {
    //pageSource String  NOTNULL 当前页面来源
    //businessType String  NOTNULL 业务类型  dnsParseCostTime与播放dns解析耗时   videoPlayError 视频播放错误   videoPlaySlow  播放卡顿   videoPlaySuccessTime 视频首次播放完成时耗时
    Log.e("_report", "playerEventReport pageSource = $pageSource , businessType = $businessType , type = $type")
    // BusinessType carries the event kind and BusinessTypeExtParams carries the numeric type.
    sendSimpleEventReportRequest(pageSource, BusinessType(businessType), BusinessTypeExtParams(type))
}

fun playerErrorReport(pageSource: String, what: Int, extra: Int, url: String, videoId: Int, hasRetry: Boolean, errorLog: String) {
    //pageSource String  NOTNULL 当前页面来源
    //businessType String  NOTNULL 业务类型  dnsParseCostTime与播放dns解析耗时   videoPlayError 视频播放错误   videoPlaySlow  播放卡顿   videoPlaySuccessTime 视频首次播放完成时耗时
    Log.e("_report", "playerEventReport pageSource = $pageSource , businessType = ${VIDEO_PLAYER_ERROR} , what = $what , extra = $extra , url = $url")
    // hasRetry and errorLog are sent to the server but left out of the log line.
    sendSimpleEventReportRequest(pageSource, BusinessType(VIDEO_PLAYER_ERROR), PlayErrorParams(what, extra, url, videoId, hasRetry, errorLog))
}

fun playCostTimeReport(pageSource: String, duration: Long, url: String, videoId: Int) {
    Log.e("_report", "playerEventReport pageSource = $pageSource , businessType = ${VIDEO_PLAY_COST_TIME} , duration = $duration , enablePlayerProxy = ${App.enablePlayerProxy} ," +
            "url = $url ")
    // The proxy flag is turned into 1 or 0 when the report is made, so it reflects
    // App.enablePlayerProxy at that moment.
    sendSimpleEventReportRequest(pageSource, BusinessType(VIDEO_PLAY_COST_TIME), PlayStartCostTime(duration, url, if (App.enablePlayerProxy) 1 else 0, videoId))
}

fun playSlowReport(pageSource: String, url: String, videoId: Int, position: Int, duration: Int) {

    val networkTypeName = NetworkUtil.getNetworkTypeName(App.get())
    Log.e("_report", "playerEventReport playSlowReport pageSource = $pageSource , businessType = ${VIDEO_PLAY_SLOW} , position = $position , network = $networkTypeName")

    // Stalls at position 0 or below are logged but not sent. The network type is looked up before
    // this check, so the log always includes it.
    if (position > 0) {
        sendSimpleEventReportRequest(pageSource, BusinessType(VIDEO_PLAY_SLOW), PlaySlowParams(pageSource, url, videoId, position, networkTypeName, duration))
    }
}

//dns解析耗时上报，duration大于0时才上报
//hostName：dns解析的host，network：当前设备network类型，dnsResult：dns解析结果
fun dnsCostTimeReport(duration: Long, hostName: String, dnsResult: String) {

    val networkTypeName = NetworkUtil.getNetworkTypeName(App.get())
    Log.e("_report", "playerEventReport dnsCostTimeReport businessType = ${DNS_COST_TIME} , duration = $duration , hostName = $hostName , network = $networkTypeName")

    // Durations of zero or below are only logged. Sent reports always use the fixed page source.
    if (duration > 0) {
        sendSimpleEventReportRequest("shanyinApp-category", BusinessType(DNS_COST_TIME), DNSCostTime(duration, hostName, networkTypeName, dnsResult))
    }
}

/**
 * 网络请求事件上报，请求耗时记录在duration里面，pageSource为空时使用默认页面来源
 */
fun httpFetchReport(businessType: String, url: String = "", duration: Long = 0, pageSource: String = "shanyinApp-category", msg: String = "") {
    Log.e("_report", "playerEventReport httpFetchReport businessType = $businessType , duration = $duration , url = $url")
    // ifEmpty also covers an explicitly passed "", which the default value alone would not.
    // Example: pageSource "" becomes "shanyinApp-category".
    sendSimpleEventReportRequest(pageSource.ifEmpty { "shanyinApp-category" }, BusinessType(businessType), HttpFetchParams(url, duration, msg))
}

fun adActionReport(commonReportExtData: Any? = null, extParams: Any? = null) {
    Log.e("_report", "adActionReport ${Gson().toJson(commonReportExtData)} , ${Gson().toJson(extParams)}")

    // Ad events use 120L as the first argument and always send an empty page source.
    rxManager.add(CommonService.getInstance().commonReport(120L, 100, commonReportExtData, extParams, "").subscribe(object : BaseResponseSubscriber<String>() {
        override fun responseOnNext(t: String) {

        }
    }))
}
