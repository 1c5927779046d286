/*
 * success() returns JSON with code 0 and msg "success"; Gson by default omits data when it is
 * null.
 */
package com.cytelix.piaoquanvideoplus.h5.data

import com.google.gson.Gson

/**
 * JS bridge 回传给 H5 页面的统一结构，以 JSON 字符串交给 CallBackFunction / callHandler。
 */
data class JbResponse(val code: Int, val msg: String, val data: Any?) {
    companion object {
        const val CODE_SUCCESS = 0

        @JvmStatic
        @JvmOverloads
        fun success(data: Any? = null): String = Gson().toJson(JbResponse(CODE_SUCCESS, "success", data))
    }
}
