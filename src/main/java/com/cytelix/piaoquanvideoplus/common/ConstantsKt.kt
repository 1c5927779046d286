/*
 * Shared constants for paging starts, read flags, log type codes, video action event names,
 * playback trigger types, page-source ids and tab ids, plus three helpers. The JvmName annotation
 * lets Java reach these top-level members through a class named ConstantsKt. The const values are
 * compile-time constants copied into each place that uses them. The two protocol address
 * properties instead read AppConstants every time they are accessed. tabButtonType turns a tab
 * index into a tab id string, and mapToRecommend turns a page source into its matching recommend
 * variant.
 */
@file:JvmName("ConstantsKt")

package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.AppConstants

/**
 * Two start values for page counters, one counting from 1 and one from 0, so callers pick the one
 * that matches the numbering of the list they request.
 */
const val FIRST_PAGE_NUM = 1
const val FIRST_PAGE_NUM_ZERO = 0

/**
 * Read-state flags, where 1 marks a message as read and 0 as unread.
 */
const val MSG_READ = 1
const val MSG_UNREAD = 0

const val WECHAT_SCOPE = "snsapi_userinfo"

/**
 * Log type codes are Long values. Each one is a distinct multiple of 10, so each value maps to
 * exactly one log type.
 */
const val LOG_TYPE_USERLOCATION = 100L
const val LOG_TYPE_VIDEOPRODUCTION = 110L
const val LOG_TYPE_ABTEST = 10L
const val LOG_TYPE_FUNNEL = 20L
const val LOG_TYPE_INDEPENDENT = 30L
const val LOG_TYPE_DEBUG = 40L
const val LOG_TYPE_PLAYACTION = 50L
const val LOG_TYPE_USERACTIVELOG = 60L
const val LOG_TYPE_VIDEOPLAYTRACKING = 70L
const val LOG_TYPE_ADACTION = 120L

//视频操作事件
const val VIDEO_CLICKED = "videoClick"
const val VIDEO_UN_INTEREST = "videoHated"
const val VIDEO_SHARE_FRIEND = "videoShareFriend"
const val VIDEO_TOPIC_CLICK = "videoClickTopic"
const val VIDEO_SHARE_H5 = "videoShareH5"
const val VIDEO_SEMI_REAL_PLAY = "videoSemiRealPlay"
const val VIDEO_ENTER_RECOMENDATION = "videoEnterRecomendation"
const val VIDEO_SWIPE_RIGHT = "videoSwipeRight"
const val VIDEO_ENTER_USER_HOMEPAGE = "videoEnterUserHomepage"
const val VIDEO_PLAY_ERROR = "videoPlayError"
const val VIDEO_CLICK = "videoClick"
const val VIDEO_PLAY_EXCEPTION = "videoPlayException"
const val VIDEO_PLAY_END = "videoPlayEnd"
const val VIDEO_PLAY_WAITING = "videoPlaySlow"
const val VIDEO_PLAY_SUCCESS = "videoPlaySuccess"
const val VIDEO_AUTO_PLAY = "videoAutoPlay"
const val VIDEO_REPORT = "videoReport"

//手动进入app都为 userClickCover
//自动滑动到下一个为 autoNext
//进入推荐页后，第一个item视频自动播放 为 autoStart
//用户滑动到下一个为 userSlideSingle
const val TRIGGER_TYPE_USERSLIDESINGLE = "userSlideSingle"
const val TRIGGER_TYPE_USERCLICKCOVER = "userClickCover"
const val TRIGGER_TYPE_AUTOSTART = "autoStart"
const val TRIGGER_TYPE_AUTONEXT = "autoNext"

//引用来源
const val PAGE_SOURCE_UPLOAD_VIDEO_PUBLISH = "shanyinApp-upload_videoPublish"//本地上传
const val PAGE_SOURCE_VIDEO_EDIT = "shanyinApp-upload_videoPublish"//编辑完成
const val PAGE_SOURCE_CARD_POINT_EDIT = "shanyinApp_previewSyncedUp"//创建页预览打点
const val PAGE_SOURCE_CARD_POINT_MUXER= "shanyinApp_publishSyncedUp"//发布上传打点

const val PAGE_SOURCE_MINE = "shanyinApp-mine"
const val PAGE_SOURCE_MAIN = "shanyinApp-category"//瓷片页
const val PAGE_SOURCE_MAIN_RECOMMEND = "shanyinApp-category_recommend"//瓷片页底下触发滑出的详情
const val PAGE_SOURCE_CATEGORY_DOUBLE = "shanyinApp-categoryDouble"
const val PAGE_SOURCE_DETAIL = "shanyinApp-videoDetail"//点击视频进入视频详情
const val PAGE_SOURCE_RECOMMEND_BOTTOM = "shanyinApp-recommendBottom"//详情页底下触发滑出的详情
const val PAGE_SOURCE_DETAIL_FROM_SEARCH = "shanyinApp-videoDetail_search"//搜索进入视频详情
const val PAGE_SOURCE_DETAIL_FROM_SEARCH_RECOMMEND = "shanyinApp-videoDetail_search_recommend"//搜索进入视频详情底下视频
const val PAGE_SOURCE_DETAIL_FROM_MESSAGE = "shanyinApp-videoDetail_message"//消息页进入视频详情
const val PAGE_SOURCE_DETAIL_FROM_UPLOAD = "shanyinApp-videoDetail_upload"//上传页进入视频详情
const val PAGE_SOURCE_DETAIL_FROM_UPLOAD_RECOMMEND = "shanyinApp-videoDetail_upload_recommend"//上传页进入视频详情底下视频
const val PAGE_SOURCE_DETAIL_FROM_FAVORITE = "shanyinApp-videoDetail_favorite"//收藏进入视频详情
const val PAGE_SOURCE_DETAIL_FROM_FAVORITE_RECOMMEND= "shanyinApp-videoDetail_favorite_recommend"//收藏进入视频详情底下视频
const val PAGE_SOURCE_DETAIL_FROM_USERMAIN= "shanyinApp-videoDetail_userHomePage"//用户主页进入视频详情
const val PAGE_SOURCE_DETAIL_FROM_USERMAIN_RECOMMEND= "shanyinApp-videoDetail_userHomePage_recommend"//用户主页进入视频详情底下视频
const val PAGE_SOURCE_DETAIL_FROM_CREATE_CASE = "shanyinApp-videoDetail_reproduceCollection_child"
const val PAGE_SOURCE_DETAIL_FROM_CREATE_CASE_PARENT = "shanyinApp-videoDetail_reproduceCollection_father"
const val PAGE_SOURCE_DETAIL_FROM_CREATE_COURSE = "shanyinApp-videoDetail_create"//上传页创作课程进入详情
const val PAGE_SOURCE_DETAIL_RECOMMEND = "shanyinApp-videoDetail_recommend"//视频详情推荐页
const val PAGE_SOURCE_FOLLOW = "shanyinApp-follow"//关注页
const val PAGE_SOURCE_SINGLE_FOLLOW = "shanyinApp-followSingle"//关注用户页单个页面
const val PAGE_SOURCE_FOLLOW_RECOMMEND = "shanyinApp-follow_recommend"
const val PAGE_SOURCE_SINGLE_FOLLOW_RECOMMEND = "shanyinApp-followSingle_recommend"//关注用户页单个页面推荐的
const val PAGE_SOURCE_USER_HOME_PAGE = "shanyinApp-userMainPage"//点击个人头像进入个人主页
const val PAGE_SOURCE_USER_MAIN = "shanyinApp-userHomePage"//个人中心没有头像的情况
const val PAGE_SOURCE_CREATE = "shanyinApp-videoCompose_edit"//进入创作平台
const val PAGE_SOURCE_CREATE_OVERVIEW = "shanyinApp-videoCompose_overview"//总览页打点
const val PAGE_SOURCE_CREATE_CASE = "shanyinApp-reproduceCollection_child"//点击创作案例进入创意模版
const val PAGE_SOURCE_CREATE_CASE_PARENT = "shanyinApp-reproduceCollection_father"//点击创作案例进入创意模版，才从父页了解更多点入
const val PAGE_SOURCE_H5 = "shanyinApp-h5"
const val PAGE_SOURCE_FANS_OR_FOLLOW = "shanyinApp-userFansAndIdols"//关注粉丝列表
const val PAGE_SOURCE_MESSAGE_FANS = "shanyinApp-message_fans"
const val PAGE_SOURCE_MESSAGE_LIKE = "shanyinApp-message_like"
const val PAGE_SOURCE_MESSAGE_SHARE = "shanyinApp-message_share"
const val PAGE_SOURCE_MESSAGE_SHARE_SPACE = "shanyinApp-message_shareSpace"
const val PAGE_SOURCE_MESSAGE_PUSH = "shanyinApp-message_push"
const val PAGE_SOURCE_CHOOSE_COVER = "shanyinApp-upload_coverSelect"
const val PAGE_SOURCE_MESSAGE_TAB = "shanyinApp-message"
const val PAGE_SOURCE_SPLASH = "shanyinApp-splash"
const val PAGE_SOURCE_COMPOSITION = "shanyinApp-videoCompose_composition"
const val PAGE_SOURCE_UPLOAD_TO_COMPOSE = "shanyinApp-upload2Compose"//上传到创作平台
const val PAGE_SOURCE_ALBUM_VIDEO = "shanyinApp-upload_videoSelect"//选择本地视频列表进度条下一步
const val PAGE_SOURCE_FAST_LOGIN = "shanyinApp-fastLogin"

//TabId
const val BUTTON_TYPE_TAB_RECOMMEND = "shanyinApp-categoryTab"
const val BUTTON_TYPE_TAB_FOLLOW = "shanyinApp-followTab"
const val BUTTON_TYPE_TAB_UPLOAD = "shanyinApp-uploadTab"
const val BUTTON_TYPE_TAB_MINE = "shanyinApp-mineTab"

/**
 * Leading text shared by the tab ids and most of the page-source values above.
 */
const val PAGE_SOURCE_PREFIX = "shanyinApp-"

const val BUTTON_TYPE_FOLLOW_UPDATER = "seeFollowSingleOne"

/**
 * This uses a getter instead of const, so each read fetches the current softAgreement from
 * AppConstants.get() rather than a value fixed when the file loads.
 */
val PROTOCOL_ADDR: String
    get() = AppConstants.get().softAgreement

/**
 * This does the same per-access lookup as PROTOCOL_ADDR, but returns the userAgreement value.
 */
val PROTOCOL_ADDR_USER: String
    get() = AppConstants.get().userAgreement

/**
 * Maps a tab index to its tab id string. Only 0, 1, 3 and 4 have ids, while 2, any other number
 * and null fall through to the undefined-tab string. For example, tabButtonType(4) returns
 * BUTTON_TYPE_TAB_UPLOAD and tabButtonType(2) returns the fallback.
 */
fun tabButtonType(tabId: Int?): String {
    return when (tabId) {
        0 -> BUTTON_TYPE_TAB_RECOMMEND
        1 -> BUTTON_TYPE_TAB_FOLLOW
        // Index 4, not 2, gives the upload tab. Branch order has no effect because each value can
        // match only one branch.
        4 -> BUTTON_TYPE_TAB_UPLOAD
        3 -> BUTTON_TYPE_TAB_MINE
        else -> "shanyinApp-undefineTab"
    }
}

/**
 * pageSource 对应的 recommend 版本
 */
fun mapToRecommend(pageSource: String): String = when (pageSource) {
    // Branches match by string equality, so any string with the same text as a constant maps as
    // well. For example, PAGE_SOURCE_DETAIL becomes PAGE_SOURCE_DETAIL_RECOMMEND. No result is
    // itself a key, so passing an already mapped value returns it unchanged.
    PAGE_SOURCE_DETAIL_FROM_SEARCH ->
        PAGE_SOURCE_DETAIL_FROM_SEARCH_RECOMMEND

    PAGE_SOURCE_DETAIL_FROM_UPLOAD ->
        PAGE_SOURCE_DETAIL_FROM_UPLOAD_RECOMMEND

    PAGE_SOURCE_DETAIL_FROM_FAVORITE ->
        PAGE_SOURCE_DETAIL_FROM_FAVORITE_RECOMMEND

    PAGE_SOURCE_DETAIL_FROM_USERMAIN ->
        PAGE_SOURCE_DETAIL_FROM_USERMAIN_RECOMMEND

    PAGE_SOURCE_DETAIL ->
        PAGE_SOURCE_DETAIL_RECOMMEND

    PAGE_SOURCE_FOLLOW ->
        PAGE_SOURCE_FOLLOW_RECOMMEND

    PAGE_SOURCE_SINGLE_FOLLOW ->
        PAGE_SOURCE_SINGLE_FOLLOW_RECOMMEND

    PAGE_SOURCE_MAIN ->
        PAGE_SOURCE_MAIN_RECOMMEND

    // ❗兜底
    else -> pageSource
}
