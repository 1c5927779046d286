/*
 * Sets per-request timeouts based on the URL. Requests whose URL contains one of three path
 * fragments get 5 seconds for connect, read and write, and all others get 30 seconds. Besides
 * changing the chain's timeouts, the interceptor uses reflection to write the same connect timeout
 * into the shared OkHttpClient that Retrofit uses as its call factory. That client therefore keeps
 * the value from the most recent intercepted request.
 */
package com.cytelix.module.http.http.interceptor

import com.cytelix.module.http.http.HttpService
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class ConnectTimeoutInterceptor : Interceptor {

    private var retryNum = 0

    companion object {
        const val CUSTOM_TIMEOUT_READ = 5 //自定义超时时间，read，5s
        const val TIMEOUT_CONNECTION = 30 //默认超时时间，connection，30s
        const val TIMEOUT_READ = 30 //默认超时时间，read，30s

        private var CONNECT_DEFAULT_TIMEOUT = TIMEOUT_CONNECTION //超时时间，30s
        private var CONNECT_CUSTOM_TIMEOUT = CUSTOM_TIMEOUT_READ//超时时间，5s
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var chain = chain
        val request = chain.request()
        val originalRequestUrl = request.url().url().toString()

        try {
            // Reads Retrofit's private callFactory field and casts it to OkHttpClient, then opens
            // up the client's private connectTimeout field so it can be written.
            val retrofitClass: Class<*> = HttpService.getRetrofitInstance().javaClass
            val callFactoryField = retrofitClass.getDeclaredField("callFactory")
            callFactoryField.isAccessible = true
            val callFactory = callFactoryField[HttpService.getRetrofitInstance()] as OkHttpClient
            val okHttpClientClass: Class<*> = callFactory.javaClass
            val connectTimeoutField = okHttpClientClass.getDeclaredField("connectTimeout")
            connectTimeoutField.isAccessible = true

            // Plain substring matching, so any URL that contains one of these fragments anywhere,
            // including in its query, takes the 5-second branch.
            val isCustom = originalRequestUrl.contains("video/distribute/category/videoList/v2")
                || originalRequestUrl.contains("producevideo/phraseSentence")
                || originalRequestUrl.contains("video/v2/appCache/detail")


            try {
                if (!isCustom) {
                    chain = chain.withConnectTimeout(
                        TIMEOUT_CONNECTION,
                        TimeUnit.SECONDS
                    )
                        .withReadTimeout(
                            TIMEOUT_READ,
                            TimeUnit.SECONDS
                        )
                        .withWriteTimeout(
                            TIMEOUT_CONNECTION,
                            TimeUnit.SECONDS
                        )

                    // The field holds milliseconds: 30 * 1000 = 30000 here, and 5 * 1000 = 5000 in
                    // the custom branch.
                    connectTimeoutField.setInt(
                        callFactory,
                        CONNECT_DEFAULT_TIMEOUT * 1000
                    )
                } else {
                    // 指定的接口单独设置为 5s
                    chain = chain.withConnectTimeout(
                        CONNECT_CUSTOM_TIMEOUT,
                        TimeUnit.SECONDS
                    )
                        .withReadTimeout(
                            CONNECT_CUSTOM_TIMEOUT,
                            TimeUnit.SECONDS
                        )
                        //设置请求写的超时时间
                        .withWriteTimeout(
                            CONNECT_CUSTOM_TIMEOUT,
                            TimeUnit.SECONDS
                        )
                    connectTimeoutField.setInt(
                        callFactory,
                        CONNECT_CUSTOM_TIMEOUT * 1000
                    )
                }
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            }
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }


        // newBuilder keeps the headers and tags, and method, body and url are set again to the
        // same values, so an equivalent request proceeds on the reconfigured chain.
        return chain.proceed(
            request
                .newBuilder()
                .method(request.method(), request.body())
                .url(request.url())
                .build()
        )
    }

}
