/*
 * Turns experiment entries in App.sAbInfoDataMap into feature choices, such as the login type and
 * the text of the favorite toast.
 */
package com.cytelix.piaoquanvideoplus.common.abtest

import com.cytelix.piaoquanvideoplus.App

const val AB_TEST_LOGIN = "41000"
const val AB_TEST_LOGIN_OLD = "410002"
const val AB_TEST_LOGIN_NEW = "410001"

const val AB_TEST_TAB_LOGIN = "41100"
const val AB_TEST_TAB_LOGIN_NEW = "411001"
const val AB_TEST_TAB_LOGIN_OLD = "411002"

const val AB_TEST_FAVORITE_TOAST = "43000"
const val AB_TEST_FAVORITE_TOAST_A = "430001" //A 喜欢成功～
const val AB_TEST_FAVORITE_TOAST_B = "430002" //B 作者收到了你的喜欢~ 
const val AB_TEST_FAVORITE_TOAST_C = "430003" //C 喜欢成功将为你推荐更多同类视频

/**
 * Returns true only when the login experiment has an entry whose eventId is the new variant. A
 * missing entry gives false.
 */
fun isNewLoginType(): Boolean {
    return App.sAbInfoDataMap[AB_TEST_LOGIN]?.eventId == AB_TEST_LOGIN_NEW
}

fun getFavoriteToastText(): String{
    // Variant A, a missing entry and any unknown eventId all fall back to the default text.
    return when (App.sAbInfoDataMap[AB_TEST_FAVORITE_TOAST]?.eventId) {
        AB_TEST_FAVORITE_TOAST_B -> "作者收到了你的喜欢~"
        AB_TEST_FAVORITE_TOAST_C-> "喜欢成功\n将为你推荐更多同类视频"
        else -> "喜欢成功～"
    }
}

/**
 * Ignores AB_TEST_TAB_LOGIN and always returns true.
 */
fun isNewTabLogin(): Boolean {
    return true
}
