/*
 * Builds Retrofit API proxies on one shared OkHttpClient with body logging, a token interceptor, a
 * connect-timeout interceptor and 30-second timeouts. Each createApi call replaces the static
 * mRetrofit, so getRetrofitInstance returns whichever Retrofit was built last and returns null
 * before the first call.
 */
package com.cytelix.module.http.http;

import android.util.Log;

import com.cytelix.module.http.http.converter.MyGsonConverterFactory;
import com.cytelix.module.http.http.interceptor.ConnectTimeoutInterceptor;
import com.cytelix.module.http.http.interceptor.TokenInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class HttpService {

    /**
     * Writes full request and response bodies to Log.d under the "retrofit" tag.
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.d("retrofit", message);
                }
            }).setLevel(HttpLoggingInterceptor.Level.BODY);

    private static final int TIMEOUT_CONNECTION = 30;
    private static final int TIMEOUT_READ = 30;

    /**
     * Interceptors run in the order they are added. The logger is first, so it records the request
     * before TokenInterceptor or ConnectTimeoutInterceptor can change it.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(new TokenInterceptor())
            .addInterceptor(new ConnectTimeoutInterceptor())
            .connectTimeout(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
            .connectionPool(new ConnectionPool(32, 5L, TimeUnit.MINUTES))// 链接池（连接复用）
            .retryOnConnectionFailure(true)
            .build();

    private static Retrofit mRetrofit = null;

    public static Retrofit getRetrofitInstance() {
        return mRetrofit;
    }

    /**
     * The setting "pq.api.base" (system property, e.g. http://127.0.0.1:8080, set by the API server stand-in):
     * when set, the code's URL keeps its path and query and takes that scheme, host and port. Unset, the URL
     * stands.
     */
    public static String apiUrl(String url) {
        String base = System.getProperty("pq.api.base");
        // If the setting is unset, empty or rejected by HttpUrl.parse, or if url itself fails to
        // parse, url is returned unchanged. For a base with scheme http and port 8080, an https
        // url with path /v1/ keeps /v1/ but takes http, the base host and 8080. If the base names
        // no port, HttpUrl supplies the scheme default, 80 or 443.
        HttpUrl to = base == null || base.isEmpty() ? null : HttpUrl.parse(base);
        HttpUrl from = HttpUrl.parse(url);
        if (to == null || from == null) {
            return url;
        }
        return from.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    public static <T> T createApi(final Class<T> clazz,
                                  final String netUrl,
                                  final boolean shouldSerializeNulls) {
        // Retrofit rejects a baseUrl whose path does not end in "/", and apiUrl keeps the path, so
        // netUrl must already end in one.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(apiUrl(netUrl))
                .client(okHttpClient)
                .addConverterFactory(MyGsonConverterFactory.create(shouldSerializeNulls))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return getRetrofitInstance().create(clazz);
    }

}
