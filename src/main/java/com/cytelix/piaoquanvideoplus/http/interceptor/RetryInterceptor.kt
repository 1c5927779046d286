package com.cytelix.piaoquanvideoplus.http.interceptor

import com.cytelix.piaoquanvideoplus.util.LogUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * maxRetry bounds extra attempts per instance, not per request.
 */
class RetryInterceptor(var maxRetry: Int) : Interceptor {
  /**
   * retryNum is never reset, so once it passes maxRetry, later requests on this instance are not
   * retried.
   */
  private var retryNum = 0

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    var response = chain.proceed(request)
    LogUtils.d("RetryInterceptor", "num:$retryNum")
    // With retryNum starting at 0 the loop allows up to maxRetry + 1 retries.
    while (!response.isSuccessful() && retryNum <= maxRetry) {
      retryNum++
      LogUtils.d("RetryInterceptor", "num:$retryNum")
      response = chain.proceed(request)
    }
    return response
  }

}
