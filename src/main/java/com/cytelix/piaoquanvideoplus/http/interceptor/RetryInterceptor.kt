package com.cytelix.piaoquanvideoplus.http.interceptor

import com.cytelix.piaoquanvideoplus.util.LogUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * maxRetry bounds extra attempts per request.
 */
class RetryInterceptor(var maxRetry: Int) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    var retryNum = 0
    var response = chain.proceed(request)
    LogUtils.d("RetryInterceptor", "num:$retryNum")
    // With retryNum starting at 0 the loop allows up to maxRetry retries.
    while (!response.isSuccessful() && retryNum < maxRetry) {
      retryNum++
      LogUtils.d("RetryInterceptor", "num:$retryNum")
      response.close()
      response = chain.proceed(request)
    }
    return response
  }

}
