/*
 * Turns a numeric UI event code into one analytics call. The constants name each event code.
 * logReport matches the code, then picks a set of event strings by asking AppConstants.isDuoShan,
 * isHappyPlanet and isPiaoquan in that order. It hands the strings to one of several
 * bizTypeAndObjectTypeReport overloads, which differ by argument shape: a map with a page name and
 * optional extra text, a BizTypeAndObjectType with a page or extra text, or plain strings with the
 * integer ex. Nothing is kept between calls, so events may be reported in any order and each call
 * stands alone.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.report

import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport

/**
 * Event codes passed as the type argument of logReport. The values are not contiguous, so a new
 * code cannot be worked out by counting on from its neighbours. Each value must stay distinct: the
 * when in logReport runs only the first branch whose constant matches, so a repeated value would
 * leave the later branch unreachable.
 */
const val TYPE_HOME_CLICK_ADD = 1//首页点击配乐+图标
const val TYPE_HOME_CARD_EXPOSURE = 2//卡片曝光
const val TYPE_HOME_CARD_CLICK_RECREATE = 3//卡片点击
const val TYPE_CHOOSE_VISUAL_MATERIAL_EXPOSURE = 4//选择窗口曝光
const val TYPE_CHOOSE_VISUAL_MATERIAL_AFFIRM = 5//选择窗口点击
/**
 * Close action of the material-selection window. Its branch reports a back-button click on the
 * selectSyncedUpMaterial page under the plain syncedUpMusic root page source, with no extra text.
 */
const val TYPE_CHOOSE_VISUAL_MATERIAL_CLOSE = 6
const val TYPE_RECREATE_IN_CHOOSE_VISUAL_MATERIAL = 7// 选择视觉素材页面
const val TYPE_RECREATE_IN_CHOOSE_VISUAL_MATERIAL_AFFIRM = 9//选择视觉素材页面--选择
const val TYPE_RECREATE_IN_CHOOSE_VISUAL_MATERIAL_CLOSE = 16//选择视觉素材页面--关闭
const val TYPE_IN_CHOOSE_AUDIO_MATERIA = 17//选择音乐面板
const val TYPE_IN_CHOOSE_AUDIO_MATERIA_EXPOSURE = 18//选择音乐面板曝光
const val TYPE_IN_CHOOSE_AUDIO_MATERIA_PLAYER = 19//音乐试听
const val TYPE_SELECT_CHOOSE_AUDIO_MATERIA = 20//点击选择面板的选择
const val TYPE_SELECT_CHOOSE_AUDIO_MATERIA_MARK_CATEGORY = 21//点击标签
const val TYPE_SELECT_CHOOSE_AUDIO_MATERIA_LIST_CATEGORY = 22//点击列表
const val TYPE_CHOOSE_AUDIO_MATERIA_CLOSE = 23//选择音乐面板--关闭
const val TYPE_SERACH_AUDIO_MATERIA = 24//选择音乐面板--搜索
const val TYPE_SERACH_AUDIO_MATERIA_RETURN = 25//选择音乐面板--搜索按钮
const val TYPE_SERACH_AUDIO_MATERIA_RETURN_EXPOSURE = 32//搜索界面--音乐曝光
const val TYPE_SERACH_AUDIO_MATERIA_PLAYER = 33//选择配乐窗口---音乐试听上
const val TYPE_SELECT_SERACH_AUDIO_MATERIA = 34//选择配乐窗口---选择配乐上
const val TYPE_SELECT_SERACH_AUDIO_MATERIA_BACK = 36//选择配乐窗口---取消
const val TYPE_TAB_MINE_CLICK = 37//点击我的Tab
const val TYPE_MINE_EXPOSURE = 38//访问我的Tab
const val TYPE_MUXER_COMPLETE_CLICK_REPLCE_CONVER = 39//修改封面
const val TYPE_MUXER_COMPLETE_CHANGE_TITLE = 40//点击修改标题
const val TYPE_RECREATE_MUXER_COMPLETE_CLICK_REPLCE_CONVER = 41//重新生成-修改封面
const val TYPE_RECREATE_MUXER_COMPLETE_CHANGE_TITLE = 48//重新生成-修改标题
/**
 * Codes 49, 50 and 51 share one note but map to three different object types below:
 * selectPatternSpeed, selectPatternMusicVideo and selectPatternBgm.
 */
const val TYPE_CARD_POINT_SPEED = 49//卡点模式方案点击
const val TYPE_CARD_POINT_SKIP = 50//卡点模式方案点击
const val TYPE_CARD_POINT_ONLY_MUSIC = 51//卡点模式方案点击
const val TYPE_CARD_POINT_SPEED_GROUP_CLICK = 52//速度组调节
const val TYPE_CARD_POINT_SPEED_CUSTOM_CLICK = 53//速度组自定义调节
const val TYPE_CARD_POINT_SPEED_RHYTHM_CLICK = 54//速度节奏点选择
const val TYPE_CARD_POINT_SKIP_GROUP_CLICK = 55//跳映组调节
const val TYPE_CARD_POINT_SKIP_CUSTOM_CLICK = 56//跳映组自定义调节
const val TYPE_CARD_POINT_SKIP_RHYTHM_CLICK = 57//跳映节奏点选择
const val TYPE_CARD_POINT_ONLY_IMAGE_GROUP_CLICK = 64//图片模式组调节器
const val TYPE_CARD_POINT_ONLY_IMAGE_CUSTOM_CLICK = 65//图片模式自定义
const val TYPE_CARD_POINT_ONLY_IMAGE_RHYTHM_CLICK = 66//图片模式节奏点选择
const val TYPE_CARD_POINT_TAB_MUSIC_CLICK = 67//点击配音 tab
const val TYPE_CARD_POINT_TAB_CLIP_CLICK = 68//点击片段 tab
const val TYPE_CARD_POINT_MUSIC_MATERIAL_EXPOSURE = 69//配乐模块曝光
const val TYPE_CARD_POINT_MUSIC_MATERIAL_ITEM_CLICK = 70//配乐item点击
const val TYPE_CARD_POINT_MUSIC_MATERIAL_ITEM_APPLY_CLICK = 71//配乐应用点击
const val TYPE_CARD_POINT_MUSIC_SCROLL = 72//配乐应用滑动
const val TYPE_CARD_POINT_SERACH_MUSIC_EXPOSURE = 73//配乐搜索曝光
const val TYPE_CARD_POINT_SERACH_MUSIC_START_CLICK = 80//配乐搜索开始搜索
const val TYPE_CARD_POINT_SERACH_MUSIC_PREVIEW = 81//配乐搜索试听
const val TYPE_CARD_POINT_SERACH_MUSIC_APPLY = 82//配乐搜索应用点击

/**
 * Reports one event. type picks the branch. ex is an integer that some overloads take directly and
 * the material-confirm branches format into text; it defaults to Int.MIN_VALUE when the caller has
 * none. extParams is extra text that goes only to overloads that accept it, and defaults to the
 * empty string. Each invocation makes at most one report call: the Piaoquan arms return early, so
 * the call at the end of their branch is never reached on that path.
 */
fun logReport(
    type: Int,
    ex: Int = Int.MIN_VALUE,
    extParams: String = "",
) {
    // Every constant above has exactly one branch and there is no else, so a type value not listed
    // here does nothing and throws nothing. Inside a branch the checks run in a fixed order with
    // isDuoShan first, so if more than one check returned true, the earliest one would decide the
    // strings.
    when (type) {
        // Music chosen from the selection panel. Most branches here share this shape. Four vals
        // are declared and filled per app check. The Piaoquan arm reports in its own format and
        // returns. Every other arm sends objectType, businessType and rootPageSource as a map,
        // followed by the page name and extParams.
        TYPE_SELECT_CHOOSE_AUDIO_MATERIA -> {//点击选择面板选择配乐
            // The four vals have no initializers, so each arm that reaches the map call must
            // assign all four, or the code would not compile; this is why the empty-string arms
            // exist.
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                // This is a plain substring test on the whole extParams text. Any occurrence of
                // isHotMusic, whatever value follows it, picks the empty-string arm. For example,
                // {"isHotMusic":false} still contains it.
                if (!extParams.contains("isHotMusic")) {
                    mObjectType = "shanyinApp_clickButton_chooseMusic"
                    mBusinessType = "buttonClick"
                    mRootPageSource = "shanyinApp-main-syncedUpMusic"
                    mPageName = "shanyinApp-selectSynceedUpMusic"
                } else {
                    // For a hot-music choice under isDuoShan all four strings are empty, yet the
                    // call at the end of the branch still runs with them and with extParams.
                    mObjectType = ""
                    mBusinessType = ""
                    mRootPageSource = ""
                    mPageName = ""
                }
            } else if (AppConstants.isHappyPlanet()) {
                // isHappyPlanet gets empty strings here and, like the final else arm, still
                // reaches the map-based call.
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan picks the search-style command when extParams contains isHotMusic and
                // the plain choose command otherwise. The page source below uses the same
                // substring test, so the two values always switch together.
                val mCommand = if (extParams.contains("isHotMusic")) {
                    "shanyinApp_clickButton_chooseSearchMusic"
                } else {
                    "shanyinApp_clickButton_chooseMusic"
                }
                val mPageSource = if (extParams.contains("isHotMusic")) {
                    "shanyinApp_searchSyncedUpMusic"
                } else {
                    "shanyinApp-selectSynceedUpMusic"
                }
                // Piaoquan form: a BizTypeAndObjectType built from the page source and
                // buttonClick, then extParams, then the command. Example: extParams without
                // isHotMusic gives page shanyinApp-selectSynceedUpMusic and command
                // shanyinApp_clickButton_chooseMusic. With isHotMusic it gives
                // shanyinApp_searchSyncedUpMusic and shanyinApp_clickButton_chooseSearchMusic.
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(mPageSource, "buttonClick"),
                    extParams,
                    mCommand
                )
                // This return is needed. The Piaoquan arm leaves the four vals unassigned, so
                // falling through to the map call would not compile. It also keeps the click down
                // to a single report.
                return
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            // Example under isDuoShan with extParams empty: the map holds objectType
            // shanyinApp_clickButton_chooseMusic, businessType buttonClick and rootPageSource
            // shanyinApp-main-syncedUpMusic, followed by page shanyinApp-selectSynceedUpMusic and
            // the empty extra text. The three map keys are spelled the same way in every branch
            // that includes them.
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                extParams
            )
        }
        // Category-tag click. Same shape as the choose branch but with no hot-music test.
        // isDuoShan sends a chooseMusicCategoryTag map, Piaoquan sends its own form and returns,
        // and every other app sends empty strings with extParams.
        TYPE_SELECT_CHOOSE_AUDIO_MATERIA_MARK_CATEGORY -> {//点击选择面板标签
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_clickButton_chooseMusicCategoryTag"
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mPageName = "shanyinApp-selectSynceedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Here the object-type string is the first field of BizTypeAndObjectType and the
                // page name is the third argument. Positions vary from branch to branch in these
                // Piaoquan calls, so copy the layout from the branch being changed, not from a
                // neighbour.
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_chooseMusicCategoryTag",
                        "buttonClick"
                    ),
                    extParams,
                    "shanyinApp-selectSynceedUpMusic"
                )
                // Return keeps the unassigned vals away from the map call and stops a second
                // report.
                return
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                extParams
            )
        }
        // Category-list click. It matches the tag branch except for the object type
        // chooseMusicCategory; the Piaoquan call uses the same argument positions as the tag
        // branch.
        TYPE_SELECT_CHOOSE_AUDIO_MATERIA_LIST_CATEGORY -> {//点击选择面板列表分类
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_clickButton_chooseMusicCategory"
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mPageName = "shanyinApp-selectSynceedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan: object type inside BizTypeAndObjectType with buttonClick, then
                // extParams, then the music-selection page name.
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_chooseMusicCategory",
                        "buttonClick"
                    ),
                    extParams,
                    "shanyinApp-selectSynceedUpMusic"
                )
                return
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                extParams
            )
        }
        // Close button of the selection panel. This event carries no extParams on any path, so
        // both report calls use the shorter overloads and any text the caller passes is dropped.
        TYPE_CHOOSE_AUDIO_MATERIA_CLOSE -> {//选择面板左上角关闭
            val mObjectTyp: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectTyp = "shanyinApp_clickButton_back"
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mPageName = "shanyinApp-selectSynceedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectTyp = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan uses the overload that takes the page name first and a
                // BizTypeAndObjectType second, with no extra text.
                bizTypeAndObjectTypeReport(
                    "shanyinApp-selectSynceedUpMusic",
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_back",
                        "buttonClick"
                    )
                )
                return
            } else {
                mObjectTyp = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            // Two-argument map form: the map and the page name only.
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectTyp,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName
            )
        }
        // Search view opened from the panel. Unlike its neighbours, these strings are vars preset
        // to empty. So the empty isHappyPlanet arm, and any app matching none of the checks, both
        // fall through to the map call with empty values.
        TYPE_SERACH_AUDIO_MATERIA -> {//选择面板搜索
            var mObjectTyp = ""
            var mBusinessType = ""
            var mRootPageSource = ""
            var mPageName = ""
            // Only isDuoShan overwrites the defaults; it reports a windowView on the search page
            // under the syncedUpMusic root.
            if (AppConstants.isDuoShan()) {
                mObjectTyp = "shanyinApp_viewWindow_searchSyncedUpMusic"
                mBusinessType = "windowView"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mPageName = "shanyinApp_searchSyncedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {

            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan reports the window view with the page name first, then returns before
                // the map call.
                bizTypeAndObjectTypeReport(
                    "shanyinApp_searchSyncedUpMusic",
                    BizTypeAndObjectType(
                        "shanyinApp_viewWindow_searchSyncedUpMusic",
                        "windowView"
                    )
                )
                return
            }
            // Reached by isDuoShan with the four search strings, and by every other non-Piaoquan
            // app with the empty defaults; extParams is not sent on either path.
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectTyp,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName
            )

        }
        // Search-button press inside the search view; extParams is forwarded on every path that
        // reports.
        TYPE_SERACH_AUDIO_MATERIA_RETURN -> {//选择面板搜索界面搜索按钮
            val mObjectTyp: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectTyp = "shanyinApp_clickButton_searchSyncedUpMusic"
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mPageName = "shanyinApp_searchSyncedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectTyp = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan: object type inside BizTypeAndObjectType, then extParams, then the
                // search page name.
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_searchSyncedUpMusic",
                        "buttonClick"
                    ),
                    extParams,
                    "shanyinApp_searchSyncedUpMusic"
                )
                return
            } else {
                mObjectTyp = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            // Under isDuoShan this sends clickButton_searchSyncedUpMusic with buttonClick on
            // shanyinApp_searchSyncedUpMusic, together with the caller's text.
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectTyp,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                extParams
            )
        }
        // Material window exposure. This branch has no fallback call: isDuoShan and Piaoquan each
        // report once, while isHappyPlanet and any other app send nothing.
        TYPE_CHOOSE_VISUAL_MATERIAL_EXPOSURE -> { //选择视觉素材曝光
            if (AppConstants.isDuoShan()) {
                // The map is built inline from constant strings and sent with the page name only;
                // ex and extParams are not used.
                bizTypeAndObjectTypeReport(
                    mapOf(
                        "objectType" to "shanyinApp_viewWindow_selectSyncedUpMaterial",
                        "businessType" to "windowView",
                        "rootPageSource" to "shanyinApp-main-syncedUpMusic"
                    ),
                    "shanyinApp-selectSyncedUpMaterial"
                )
            } else if (AppConstants.isHappyPlanet()) {

            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan form with the page name first; since nothing follows in this branch, no
                // return is needed.
                bizTypeAndObjectTypeReport(
                    "shanyinApp-selectSyncedUpMaterial",
                    BizTypeAndObjectType("shanyinApp_viewWindow_selectSyncedUpMaterial", "windowView")
                )
            }
        }
        // Confirming the material choice. ex is not passed as a number here: it is formatted into
        // text under the materialNumber key, and the caller's extParams is ignored on every path.
        TYPE_CHOOSE_VISUAL_MATERIAL_AFFIRM -> {//选择视觉素材-选择-
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_clickButton_confirmSyncedUpMaterial"
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mPageName = "shanyinApp-selectSyncedUpMaterial"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // The extra text comes from a string template. With ex = 3 it reads
                // {"materialNumber: ": 3}; if the caller leaves ex at its default it reads
                // {"materialNumber: ": -2147483648}. The page name sits inside
                // BizTypeAndObjectType and the object type goes third.
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType("shanyinApp-selectSyncedUpMaterial", "buttonClick"),
                    "{\"materialNumber: \": $ex}",
                    "shanyinApp_clickButton_confirmSyncedUpMaterial"
                )
                return
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            // Same templated text as the Piaoquan path, so both report the same ex value. Under
            // isDuoShan the map carries confirmSyncedUpMaterial, buttonClick and the syncedUpMusic
            // root.
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                "{\"materialNumber: \": $ex}"
            )
        }
        // Closing the material window: a back-button click on selectSyncedUpMaterial under the
        // syncedUpMusic root, with no extra text on any path.
        TYPE_CHOOSE_VISUAL_MATERIAL_CLOSE -> {//选择窗口-关闭
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mObjectType = "shanyinApp_clickButton_back"
                mPageName = "shanyinApp-selectSyncedUpMaterial"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan passes the page name first and the back-button BizTypeAndObjectType
                // second, then returns.
                bizTypeAndObjectTypeReport(
                    "shanyinApp-selectSyncedUpMaterial",
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_back",
                        "buttonClick"
                    )
                )
                return
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName
            )
        }
        // Plus button on the home page. Only isDuoShan gets real strings. There is no Piaoquan
        // arm, so Piaoquan and every other app fall into the empty arms and still make the call.
        TYPE_HOME_CLICK_ADD -> {//配乐Tab"+"号
            val mObjectType: String
            val mBusinessType: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_clickButton_syncedUpMusic"
                mBusinessType = "buttonClick"
                mPageName = "shanyinApp-main"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
            } else {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
            }
            // Page name first, then a BizTypeAndObjectType of object type and business type; ex
            // and extParams are not used.
            bizTypeAndObjectTypeReport(
                mPageName,
                BizTypeAndObjectType(mObjectType, mBusinessType)
            )
        }
        // Card exposure on the home page. ex goes out as a plain integer through the overload that
        // takes object type, business type, ex and page name in that order.
        TYPE_HOME_CARD_EXPOSURE -> {//卡片曝光
            val mObjectType: String
            val mBusinessType: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_viewButton_syncedUpMusicRecreate"
                mBusinessType = "buttonView"
                mPageName = "shanyinApp-main"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
            } else {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
            }
            // When the caller omits ex, Int.MIN_VALUE is the value forwarded; no rootPageSource is
            // given in this form.
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, mPageName)
        }
        // Recreate click on a home card. Same call shape as the exposure branch, but with the
        // clickButton object type and buttonClick; all non-DuoShan apps send empty strings with
        // ex.
        TYPE_HOME_CARD_CLICK_RECREATE -> {//重新卡片添加
            val mObjectType: String
            val mBusinessType: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_clickButton_syncedUpMusicRecreate"
                mBusinessType = "buttonClick"
                mPageName = "shanyinApp-main"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
            } else {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, mPageName)
        }
        // Mine page view. rootPageSource is the empty string on every arm, even under isDuoShan,
        // and only the page name follows the map.
        TYPE_MINE_EXPOSURE -> {//访问我的Tab
            val mObjectType: String
            val mBusinessType: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_viewPage_mineTab"
                mBusinessType = "pageView"
                mPageName = "shanyinApp-mine"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
            } else {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
            }
            // Under isDuoShan this sends viewPage_mineTab with pageView on shanyinApp-mine; all
            // other apps send three empty values and an empty page name.
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to ""
                ),
                mPageName
            )
        }
        // Mine tab click. Same structure as the mine-view branch, but reported against the main
        // page with buttonClick.
        TYPE_TAB_MINE_CLICK -> {//点击我的Tab
            val mObjectType: String
            val mBusinessType: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_clickButton_mineTab"
                mBusinessType = "buttonClick"
                mPageName = "shanyinApp-main"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
            } else {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to ""
                ),
                mPageName
            )
        }
        // Change-cover click after muxing. isDuoShan and isHappyPlanet share one set of strings.
        // Everything else, Piaoquan included, sends empty strings through the five-argument
        // overload with ex.
        TYPE_MUXER_COMPLETE_CLICK_REPLCE_CONVER -> {//修改封面
            val mObjectType: String
            val mBusinessType: String
            val mPageName: String
            val mRootPageSource: String
            if (AppConstants.isDuoShan() || AppConstants.isHappyPlanet()) {
                mObjectType = "shanyinApp_clickButton_changeCover"
                mBusinessType = "buttonClick"
                mPageName = "shanyinApp-publishSyncedUp"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
            } else {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
                mRootPageSource = ""
            }
            // Argument order is object type, business type, ex, page name, root page source.
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, mPageName, mRootPageSource)
        }
        // Change-title counterpart of the cover branch; only the object type differs, and the same
        // five-argument call with ex is used.
        TYPE_MUXER_COMPLETE_CHANGE_TITLE -> {//修改标题
            val mObjectType: String
            val mBusinessType: String
            val mPageName: String
            val mRootPageSource: String
            if (AppConstants.isDuoShan() || AppConstants.isHappyPlanet()) {
                mObjectType = "shanyinApp_clickButton_changeTitle"
                mBusinessType = "buttonClick"
                mPageName = "shanyinApp-publishSyncedUp"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
            } else {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
                mRootPageSource = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, mPageName, mRootPageSource)
        }
        // Cover change in the recreate flow. It matches the plain cover branch except that the
        // root page source is shanyinApp-main-syncedUpMusicRecreate, the only value that separates
        // the two flows in the report.
        TYPE_RECREATE_MUXER_COMPLETE_CLICK_REPLCE_CONVER -> {//重新生成-修改封面
            val mObjectType: String
            val mBusinessType: String
            val mPageName: String
            val mRootPageSource: String
            if (AppConstants.isDuoShan() || AppConstants.isHappyPlanet()) {
                mObjectType = "shanyinApp_clickButton_changeCover"
                mBusinessType = "buttonClick"
                mPageName = "shanyinApp-publishSyncedUp"
                mRootPageSource = "shanyinApp-main-syncedUpMusicRecreate"
            } else {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
                mRootPageSource = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, mPageName, mRootPageSource)
        }
        // Title change in the recreate flow; same strings as the plain title branch apart from the
        // Recreate root page source.
        TYPE_RECREATE_MUXER_COMPLETE_CHANGE_TITLE -> {//重新生成-修改标题
            val mObjectType: String
            val mBusinessType: String
            val mPageName: String
            val mRootPageSource: String
            if (AppConstants.isDuoShan() || AppConstants.isHappyPlanet()) {
                mObjectType = "shanyinApp_clickButton_changeTitle"
                mBusinessType = "buttonClick"
                mPageName = "shanyinApp-publishSyncedUp"
                mRootPageSource = "shanyinApp-main-syncedUpMusicRecreate"
            } else {
                mObjectType = ""
                mBusinessType = ""
                mPageName = ""
                mRootPageSource = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, mPageName, mRootPageSource)
        }
        // Material window view in the recreate flow. There is no Piaoquan arm, so under Piaoquan
        // the empty strings go out through the map call with the page name.
        TYPE_RECREATE_IN_CHOOSE_VISUAL_MATERIAL -> {//重新生成-选择素材
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_viewWindow_selectSyncedUpMaterial"
                mBusinessType = "windowView"
                mRootPageSource = "shanyinApp-main-syncedUpMusicRecreate"
                mPageName = "shanyinApp-selectSyncedUpMaterial"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName
            )
        }
        // Confirming material in the recreate flow. It mirrors the plain confirm branch, including
        // the materialNumber text built from ex, but uses the Recreate root page source.
        TYPE_RECREATE_IN_CHOOSE_VISUAL_MATERIAL_AFFIRM -> {//重新生成-选择素材-选择
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_clickButton_confirmSyncedUpMaterial"
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusicRecreate"
                mPageName = "shanyinApp-selectSyncedUpMaterial"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Positions here: object type inside BizTypeAndObjectType, then the templated ex
                // text, then the page name.
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType("shanyinApp_clickButton_confirmSyncedUpMaterial", "buttonClick"),
                    "{\"materialNumber: \": $ex}",
                    "shanyinApp-selectSyncedUpMaterial"
                )
                return
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                "{\"materialNumber: \": $ex}"
            )
        }
        // Back-button click on the material window in the recreate flow. It uses the Recreate root
        // under isDuoShan and sends no extra text on any path.
        TYPE_RECREATE_IN_CHOOSE_VISUAL_MATERIAL_CLOSE -> {//重新生成-选择素材-关闭
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_clickButton_back"
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusicRecreate"
                mPageName = "shanyinApp-selectSyncedUpMaterial"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                bizTypeAndObjectTypeReport(
                    "shanyinApp-selectSyncedUpMaterial",
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_back",
                        "buttonClick"
                    )
                )
                return
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName
            )
        }
        // Music panel opened: a windowView event on the music-selection page, with no extra text
        // on any path.
        TYPE_IN_CHOOSE_AUDIO_MATERIA -> {//选择音乐面板
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_viewWindow_selectSyncedUpMusic"
                mBusinessType = "windowView"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mPageName = "shanyinApp-selectSynceedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan uses the page-first overload, then returns before the map call.
                bizTypeAndObjectTypeReport(
                    "shanyinApp-selectSynceedUpMusic",
                    BizTypeAndObjectType(
                        "shanyinApp_viewWindow_selectSyncedUpMusic",
                        "windowView"
                    )
                )
                return
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName
            )
        }
        // Music items shown in the panel. extParams goes out on every path that reports, and
        // businessType is buttonView rather than a click.
        TYPE_IN_CHOOSE_AUDIO_MATERIA_EXPOSURE -> {//选择音乐面板曝光
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_viewButton_syncedUpMusic"
                mBusinessType = "buttonView"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mPageName = "shanyinApp-selectSyncedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan: page string inside BizTypeAndObjectType with buttonView, then
                // extParams, then the viewButton object type.
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp-selectSyncedUpMusic",
                        "buttonView"
                    ),
                    extParams,
                    "shanyinApp_viewButton_syncedUpMusic"
                )
                return
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                extParams
            )
        }
        // Audition click in the music panel. Same layout as the exposure branch, with buttonClick
        // and the auditionMusic object type.
        TYPE_IN_CHOOSE_AUDIO_MATERIA_PLAYER -> {//音乐试听
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_clickButton_auditionMusic"
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mPageName = "shanyinApp-selectSynceedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan puts the page string inside BizTypeAndObjectType and the auditionMusic
                // object type last.
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp-selectSynceedUpMusic",
                        "buttonClick"
                    ),
                    extParams,
                    "shanyinApp_clickButton_auditionMusic"
                )
                return
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                extParams
            )
        }
        // Track chosen from search results, reported on the search page with extParams under both
        // isDuoShan and Piaoquan.
        TYPE_SELECT_SERACH_AUDIO_MATERIA -> {//搜索-选择配乐
            val mObjectType: String
            val mBusinessType: String
            val mRootPageSource: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_clickButton_chooseSearchMusic"
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mPageName = "shanyinApp_searchSyncedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                // Piaoquan: object type inside BizTypeAndObjectType, extParams, then the search
                // page name.
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_chooseSearchMusic",
                        "buttonClick"
                    ),
                    extParams,
                    "shanyinApp_searchSyncedUpMusic"
                )
                return
            } else {
                mObjectType = ""
                mBusinessType = ""
                mRootPageSource = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                extParams
            )
        }
        // Cancel in the search view: a back-button click on the search page under the
        // syncedUpMusic root, with no extra text.
        TYPE_SELECT_SERACH_AUDIO_MATERIA_BACK -> {//取消
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mObjectType = "shanyinApp_clickButton_back"
                mPageName = "shanyinApp_searchSyncedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                bizTypeAndObjectTypeReport(
                    "shanyinApp_searchSyncedUpMusic",
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_back",
                        "buttonClick"
                    )
                )
                return
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName
            )
        }
        // Audition from search results, reported as auditionSearchMusic on the search page with
        // extParams forwarded.
        TYPE_SERACH_AUDIO_MATERIA_PLAYER -> {//选择窗口-音乐试听--
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mObjectType = "shanyinApp_clickButton_auditionSearchMusic"
                mPageName = "shanyinApp_searchSyncedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_auditionSearchMusic",
                        "buttonClick"
                    ),
                    extParams,
                    "shanyinApp_searchSyncedUpMusic"
                )
                return
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                extParams
            )
        }
        // Search-result music shown on screen: buttonView on the search page, with extParams
        // forwarded on each reporting path.
        TYPE_SERACH_AUDIO_MATERIA_RETURN_EXPOSURE -> {//选择窗口-搜索界面--曝光
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            val mPageName: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonView"
                mRootPageSource = "shanyinApp-main-syncedUpMusic"
                mObjectType = "shanyinApp_viewButton_searchMusic"
                mPageName = "shanyinApp_searchSyncedUpMusic"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
                mPageName = ""
            } else if (AppConstants.isPiaoquan()) {
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp_viewButton_searchMusic",
                        "buttonView"
                    ),
                    extParams,
                    "shanyinApp_searchSyncedUpMusic"
                )
                return
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
                mPageName = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf(
                    "objectType" to mObjectType,
                    "businessType" to mBusinessType,
                    "rootPageSource" to mRootPageSource
                ),
                mPageName,
                extParams
            )
        }

        // Pattern and setting events for the preview screen start here. These branches have no
        // Piaoquan arm and no page name. isDuoShan sends an object type; isHappyPlanet sends only
        // buttonClick with an empty object type; the rest send all empty strings.
        TYPE_CARD_POINT_SPEED -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_selectPatternSpeed"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            // The page name is the empty string and ex follows the business type. rootPageSource
            // is empty on every arm, so the last argument is always empty too.
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, "", mRootPageSource)
        }

        // Pattern choice reported as selectPatternMusicVideo under isDuoShan; same five-argument
        // call with ex.
        TYPE_CARD_POINT_SKIP -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_selectPatternMusicVideo"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, "", mRootPageSource)
        }

        // Pattern choice reported as selectPatternBgm under isDuoShan; same call shape with ex.
        TYPE_CARD_POINT_ONLY_MUSIC -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_selectPatternBgm"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, "", mRootPageSource)
        }

        // Speed group adjustment, reported as selectSpeed with ex under isDuoShan.
        TYPE_CARD_POINT_SPEED_GROUP_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_selectSpeed"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, "", mRootPageSource)
        }

        // Custom speed adjustment, reported as customizeSpeed with ex.
        TYPE_CARD_POINT_SPEED_CUSTOM_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_customizeSpeed"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, "", mRootPageSource)
        }

        // Speed rhythm-point choice, reported as selectSpeedRhythm with ex.
        TYPE_CARD_POINT_SPEED_RHYTHM_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_selectSpeedRhythm"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, "", mRootPageSource)
        }

        // Group adjustment reported as selectRatio with ex under isDuoShan.
        TYPE_CARD_POINT_SKIP_GROUP_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_selectRatio"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, "", mRootPageSource)
        }

        // Custom adjustment reported as customizeRatio with ex.
        TYPE_CARD_POINT_SKIP_CUSTOM_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_customizeRatio"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, "", mRootPageSource)
        }

        // Rhythm-point choice reported as selectMusicVideoRhythm with ex.
        TYPE_CARD_POINT_SKIP_RHYTHM_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_selectMusicVideoRhythm"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, ex, "", mRootPageSource)
        }

        // Repeat-times group click. From here through the clip-tab branch the call uses the
        // four-string overload, so ex is not passed and any value the caller supplies is dropped.
        TYPE_CARD_POINT_ONLY_IMAGE_GROUP_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_selectRepeatTimes"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            // Arguments: object type, business type, empty page name, root page source, which is
            // empty on every arm.
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, "", mRootPageSource)
        }

        // Custom repeat-times click, reported as customizeRepeatTimes without ex.
        TYPE_CARD_POINT_ONLY_IMAGE_CUSTOM_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_customizeRepeatTimes"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, "", mRootPageSource)
        }

        // Repeat rhythm-point choice, reported as selectMusicVideoRepeatRhythm without ex.
        TYPE_CARD_POINT_ONLY_IMAGE_RHYTHM_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_selectMusicVideoRepeatRhythm"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, "", mRootPageSource)
        }

        // Music tab click, reported as musicTab through the same four-string call.
        TYPE_CARD_POINT_TAB_MUSIC_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_musicTab"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, "", mRootPageSource)
        }

        // Clip tab click, reported as videoTab through the same four-string call.
        TYPE_CARD_POINT_TAB_CLIP_CLICK -> {
            val mBusinessType: String
            val mRootPageSource: String
            val mObjectType: String
            if (AppConstants.isDuoShan()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = "shanyinApp_musicVideoPreview_videoTab"
            } else if (AppConstants.isHappyPlanet()) {
                mBusinessType = "buttonClick"
                mRootPageSource = ""
                mObjectType = ""
            } else {
                mBusinessType = ""
                mRootPageSource = ""
                mObjectType = ""
            }
            bizTypeAndObjectTypeReport(mObjectType, mBusinessType, "", mRootPageSource)
        }

        // Music module exposure. The map here has only objectType and businessType, with no
        // rootPageSource key, and the page name is empty. extParams is forwarded. isHappyPlanet
        // keeps buttonView with an empty object type.
        TYPE_CARD_POINT_MUSIC_MATERIAL_EXPOSURE -> {
            val mObjectType: String
            val mBusinessType: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_musicVideoPreview_musicView"
                mBusinessType = "buttonView"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = "buttonView"
            } else {
                mObjectType = ""
                mBusinessType = ""
            }
            // Example under isDuoShan: a map of musicView and buttonView, an empty page name, then
            // the caller's text.
            bizTypeAndObjectTypeReport(
                mapOf("objectType" to mObjectType, "businessType" to mBusinessType),
                "",
                extParams
            )
        }

        // Music item click, reported as musicCategorySelect with buttonClick; extParams forwarded.
        TYPE_CARD_POINT_MUSIC_MATERIAL_ITEM_CLICK -> {
            val mObjectType: String
            val mBusinessType: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_musicVideoPreview_musicCategorySelect"
                mBusinessType = "buttonClick"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = "buttonClick"
            } else {
                mObjectType = ""
                mBusinessType = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf("objectType" to mObjectType, "businessType" to mBusinessType),
                "",
                extParams
            )
        }

        // Apply click on a music item, reported as musicSelect with buttonClick; extParams
        // forwarded.
        TYPE_CARD_POINT_MUSIC_MATERIAL_ITEM_APPLY_CLICK -> {
            val mObjectType: String
            val mBusinessType: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_musicVideoPreview_musicSelect"
                mBusinessType = "buttonClick"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = "buttonClick"
            } else {
                mObjectType = ""
                mBusinessType = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf("objectType" to mObjectType, "businessType" to mBusinessType),
                "",
                extParams
            )
        }

        // Scrolling through the music. The extra text is not sent, so only the two map entries and
        // an empty page name go out.
        TYPE_CARD_POINT_MUSIC_SCROLL -> {
            val mObjectType: String
            val mBusinessType: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_musicVideoPreview_musicPeriodSelect"
                mBusinessType = "buttonClick"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = "buttonClick"
            } else {
                mObjectType = ""
                mBusinessType = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf("objectType" to mObjectType, "businessType" to mBusinessType),
                ""
            )
        }

        // Search exposure uses windowView; no extParams is sent.
        TYPE_CARD_POINT_SERACH_MUSIC_EXPOSURE -> {
            val mObjectType: String
            val mBusinessType: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_musicVideoPreview_musicSearch"
                mBusinessType = "windowView"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = "windowView"
            } else {
                mObjectType = ""
                mBusinessType = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf("objectType" to mObjectType, "businessType" to mBusinessType),
                ""
            )
        }

        // The start-search click uses the same object type, musicSearch, as the exposure branch;
        // only businessType buttonClick tells them apart. No extParams.
        TYPE_CARD_POINT_SERACH_MUSIC_START_CLICK -> {
            val mObjectType: String
            val mBusinessType: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_musicVideoPreview_musicSearch"
                mBusinessType = "buttonClick"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = "buttonClick"
            } else {
                mObjectType = ""
                mBusinessType = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf("objectType" to mObjectType, "businessType" to mBusinessType),
                ""
            )
        }

        // Audition from music search, reported as musicSearchAudition; extParams forwarded.
        TYPE_CARD_POINT_SERACH_MUSIC_PREVIEW -> {
            val mObjectType: String
            val mBusinessType: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_musicVideoPreview_musicSearchAudition"
                mBusinessType = "buttonClick"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = "buttonClick"
            } else {
                mObjectType = ""
                mBusinessType = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf("objectType" to mObjectType, "businessType" to mBusinessType),
                "",
                extParams
            )
        }

        // Apply from music search, reported as musicSearchSelect with buttonClick; extParams
        // forwarded, like the other search branches that carry item details.
        TYPE_CARD_POINT_SERACH_MUSIC_APPLY -> {
            val mObjectType: String
            val mBusinessType: String
            if (AppConstants.isDuoShan()) {
                mObjectType = "shanyinApp_musicVideoPreview_musicSearchSelect"
                mBusinessType = "buttonClick"
            } else if (AppConstants.isHappyPlanet()) {
                mObjectType = ""
                mBusinessType = "buttonClick"
            } else {
                mObjectType = ""
                mBusinessType = ""
            }
            bizTypeAndObjectTypeReport(
                mapOf("objectType" to mObjectType, "businessType" to mBusinessType),
                "",
                extParams
            )
        }
    }

}
