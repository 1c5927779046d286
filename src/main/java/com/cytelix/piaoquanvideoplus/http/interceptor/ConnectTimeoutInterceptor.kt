/*
 * Sets per-request connect, read and write timeouts in an OkHttp interceptor. Requests whose URL
 * contains one of three path fragments get the custom timeout, and all others get
 * Constants.TIMEOUT_READ. Besides setting the timeouts on the chain, it writes the same value in
 * milliseconds into the connectTimeout field of the OkHttpClient held by HttpService's Retrofit
 * instance, which it reaches by reflection. That field holds whatever value the latest intercepted
 * request wrote.
 */
package com.cytelix.piaoquanvideoplus.http.interceptor

import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.http.HttpService
import com.cytelix.piaoquanvideoplus.util.LogUtils
import java.lang.reflect.Field
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class ConnectTimeoutInterceptor : Interceptor {
  private var retryNum = 0

  companion object {
    /**
     * Default timeout in seconds; it is multiplied by 1000 before it is written to the reflected
     * field.
     */
    private val CONNECT_DEFAULT_TIMEOUT=Constants.TIMEOUT_READ;

    //自定义接口超时时间
    private var CONNECT_CUSTOM_TIMEOUT = 5

    init {
      // Replaces the initial 5 with the configured value when the companion object loads.
      CONNECT_CUSTOM_TIMEOUT = Constants.CUSTOM_TIMEOUT_READ
    }
  }

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val questUrl = request.url().url().toString()
    var updateChain: Interceptor.Chain
    LogUtils.d("questUrl", questUrl + "");
    try {
      // 反射获取retrofit里okhttpclient里的连接时间
      val callFactoryfield: Field = HttpService.getRetrofitInstance().javaClass.getDeclaredField("callFactory")
      callFactoryfield.isAccessible = true
      val client: OkHttpClient = callFactoryfield[HttpService.getRetrofitInstance()] as OkHttpClient
      val field: Field = client.javaClass.getDeclaredField("connectTimeout")
      field.isAccessible = true
      //指定接口使用自定义超时时间

      if (questUrl.contains("video/distribute/category/videoList/v2" )||questUrl.contains("producevideo/phraseSentence")||questUrl.contains("video/v2/appCache/detail")) {
        // The chain returned here carries the new timeouts for this call only.
        updateChain = chain.withConnectTimeout(CONNECT_CUSTOM_TIMEOUT, TimeUnit.SECONDS)
            .withReadTimeout(CONNECT_CUSTOM_TIMEOUT, TimeUnit.SECONDS)
            .withWriteTimeout(CONNECT_CUSTOM_TIMEOUT, TimeUnit.SECONDS);
        //反射修改 超时时间
        try {
          // The reflected field counts milliseconds, so a timeout of 5 seconds is written as 5000.
          field.setInt(client, CONNECT_CUSTOM_TIMEOUT * 1000)
        } catch (e: IllegalAccessException) {
          e.printStackTrace()
        } catch (e: NoSuchFieldException) {
          e.printStackTrace()
        }
      } else {
        //重新设置连接超时时间
        updateChain = chain.withConnectTimeout(Constants.TIMEOUT_READ, TimeUnit.SECONDS)
            .withReadTimeout(Constants.TIMEOUT_READ, TimeUnit.SECONDS)
            .withWriteTimeout(Constants.TIMEOUT_READ, TimeUnit.SECONDS);
        //反射修改 超时时间
        try {
          field.setInt(client, CONNECT_DEFAULT_TIMEOUT*1000)
        } catch (e: IllegalAccessException) {
          e.printStackTrace()
        } catch (e: NoSuchFieldException) {
          e.printStackTrace()
        }
      }

    } catch (e: IllegalAccessException) {
      e.printStackTrace()
      // If reflection fails, the request goes on with the chain's unchanged timeouts.
      updateChain = chain
    } catch (e: NoSuchFieldException) {
      e.printStackTrace()
      updateChain = chain
    }


    //重新构建请求
    val newRequest = request.newBuilder().method(request.method(),
        request.body())
        .url(request.url()).build()

    // Sends a rebuilt copy with the same method, body and URL through whichever chain was chosen
    // above.
    return updateChain.proceed(newRequest);

  }

}
