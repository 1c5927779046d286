/*
 * Wraps CommonApi for callers. Each method gets an implementation for a fixed base URL, turns
 * loose arguments into the string fields the endpoint expects, and pipes the Observable through
 * schedulersAndHandleResult so callers see ResponseDataWrapper. A single lazily built instance is
 * shared through the companion.
 */
package com.cytelix.piaoquanvideoplus.api

import com.google.gson.Gson
import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.piaoquanvideoplus.bean.CommonDataConfig
import com.cytelix.piaoquanvideoplus.util.schedulersAndHandleResult

import kotlin.LazyThreadSafetyMode

import rx.Observable

class CommonService {
    private fun <T> createCommonApi(clazz: Class<T>): T = HttpService
        .createApi(clazz, "https://common.videoapp.example/commonapi/", true)

    fun loadCommonDataConfig(itemBelong: String): Observable<ResponseDataWrapper<List<CommonDataConfig>>> {
        return createCommonApi(CommonApi::class.java)
            .loadCommonDataConfig(itemBelong).schedulersAndHandleResult()
    }

    fun commonReport(
        logType: Long, eventId: Int,
        commonReportExtData: Any? = null,
        extParams: Any? = null,
        pageSource: String = ""
    ): Observable<ResponseDataWrapper<String>> {
        // A String extParams is sent verbatim, while other objects become JSON: "a=1" stays a=1,
        // mapOf("k" to 1) becomes {"k":1}, and null becomes an empty string.
        return createCommonApi(CommonApi::class.java)
            .commonReport(
                logType,
                eventId,
                if (commonReportExtData != null) Gson().toJson(commonReportExtData) else "",
                if (extParams is String) extParams else if (extParams != null) Gson().toJson(extParams) else "",
                pageSource
            )
            .schedulersAndHandleResult()
    }

    fun buttonClickReport(
        pageSource: String, buttonType: String,
        buttonStatus: Int,
        extParams: Any?
    ): Observable<ResponseDataWrapper<String>> {
        // Unlike commonReport, a String extParams is JSON-encoded here too, so "abc" is sent with
        // its quotes.
        return createCommonApi(CommonApi::class.java)
            .buttonClickReport(
                pageSource,
                buttonType,
                buttonStatus,
                if (extParams != null) Gson().toJson(extParams) else ""
            ).schedulersAndHandleResult()
    }

    /**
     * The property instance already compiles to a getInstance() getter on the companion, so the
     * function below is renamed instanceOf on the JVM to avoid a clashing signature.
     */
    companion object {
        val instance: CommonService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CommonService()
        }

        /** The form Kotlin callers use. */
        @JvmName("instanceOf")
        fun getInstance(): CommonService = instance
    }
}
