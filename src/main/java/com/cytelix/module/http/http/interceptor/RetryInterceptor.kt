/*
 * Repeats a request that got a non-2xx response, up to a configured number of extra attempts.
 */
package com.cytelix.module.http.http.interceptor

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RetryInterceptor //最大重试次数
    (var maxRetry: Int) : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        var response = chain.proceed(request)
        // retries are counted per request
        var retryNum = 0
        // Because the check is <=, maxRetry 2 allows three retries, four calls in total, while a
        // negative value allows none.
        while (!response.isSuccessful && retryNum <= maxRetry) {
            retryNum++
            response.close()
            response = chain.proceed(request)
        }
        return response
    }


}
