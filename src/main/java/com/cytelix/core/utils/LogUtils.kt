/*
 * Gates all project logging behind isOpenLog, which starts false, so nothing is written until a
 * caller sets it. Each method forwards to android.util.Log, or to the blankj LogUtils for json,
 * with "[cytelix]" as the default tag.
 */
package com.cytelix.core.utils

import android.util.Log

object LogUtils {
    val TAG: String = "[cytelix]"
    var isOpenLog: Boolean = false
    private val LOG_MAXLENGTH = 2000

    fun v(tag: String? = TAG, msg: String) {
        if (isOpenLog) {
            Log.v(tag, msg)
        }
    }

    fun d(tag: String? = TAG, msg: String) {
        if (isOpenLog) {
            Log.d(tag, msg)
        }
    }

    fun i(tag: String? = TAG, msg: String) {
        if (isOpenLog) {
            Log.i(tag, msg)
        }
    }

    fun w(tag: String? = TAG, msg: String) {
        if (isOpenLog) {
            Log.w(tag, msg)
        }
    }

    fun json(tag: String? = TAG, content: Any) {
        if (isOpenLog) {
            com.blankj.utilcode.util.LogUtils.json(tag, content)
        }
    }

    fun e(tag: String? = TAG, msg: String) {
        if (isOpenLog) {
            Log.e(tag, msg)
        }
    }

}
