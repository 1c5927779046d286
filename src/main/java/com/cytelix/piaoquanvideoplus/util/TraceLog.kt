/*
 * Writes straight to android.util.Log at debug or error level, using the caller's tag.
 */
package com.cytelix.piaoquanvideoplus.util

import android.util.Log

/**
 * Logs of the create flow's traces, written whatever the LogUtils switch says.
 */
object TraceLog {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
