/*
 * Holds Umeng event ids for home tabs and list layouts, plus helpers that report an id and map a
 * tab index to one.
 */
package com.cytelix.piaoquanvideoplus.common

import android.content.Context
import android.util.Log
import com.umeng.analytics.MobclickAgent

/**
 * 首页关注
 */
const val EVENT_ID_FOLLOW_TAB = "2"
/**
 * 首页推荐
 */
const val EVENT_ID_RECOMMEND_TAB = "1"
/**
 * 推荐线性
 */
const val EVENT_ID_RECOMMEND_LINEAR = "4"
/**
 * 推荐瀑布流
 */
const val EVENT_ID_RECOMMEND_STAGGERED = "5"
/**
 * 首页我的
 */
const val EVENT_ID_MINE_TAB = "3"

/**
 * Does nothing when the context is null.
 */
fun umEvent(context: Context?, eventId: String) {
    context?.run {
        Log.e("umEvent", "eventId = ${eventId}")
        MobclickAgent.onEvent(this, eventId)
    }
}

/**
 * Tab 1 maps to follow ("2") and tab 3 to mine ("3"); every other value, including 2, falls back
 * to recommend ("1").
 */
fun tabIdMapToEventId(tabId: Int): String{
    return when (tabId) {
        1 -> EVENT_ID_FOLLOW_TAB
        3 -> EVENT_ID_MINE_TAB
        else -> EVENT_ID_RECOMMEND_TAB
    }
}
