/*
 * Builds Retrofit API proxies on top of one shared OkHttpClient. Each create...Api wrapper calls
 * createApi with a fixed base URL and the conversion flag true. createApi builds a new Retrofit
 * with the Gson-based converter and the RxJava call adapter, stores it in mRetrofit, and returns a
 * proxy for the interface. The stored instance is whichever one was built last, and it is null
 * until the first call.
 */
package com.cytelix.piaoquanvideoplus.http;

import com.cytelix.piaoquanvideoplus.Constants;
import com.cytelix.piaoquanvideoplus.http.converter.MyGsonConverterFactory;
import com.cytelix.piaoquanvideoplus.http.interceptor.ConnectTimeoutInterceptor;
import com.cytelix.piaoquanvideoplus.http.interceptor.TokenInterceptor;

import com.cytelix.piaoquanvideoplus.util.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class HttpService {

    private static final int TIMEOUT_READ = Constants.TIMEOUT_READ;
    private static final int TIMEOUT_CONNECTION = Constants.TIMEOUT_CONNECTION;

    /**
     * Logs whole request and response bodies through LogUtils under the "retrofit" tag.
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            LogUtils.INSTANCE.d("retrofit", message);
        }
    }).setLevel(HttpLoggingInterceptor.Level.BODY);

    /**
     * Interceptors run in the order added: logging, then token, then connect-timeout. Timeouts are
     * in seconds, and writes use the read timeout. The pool keeps up to 32 idle connections for 5
     * minutes, shared by every API built here.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(new TokenInterceptor())
            .addInterceptor(new ConnectTimeoutInterceptor())
            .eventListenerFactory(HttpEventListener.FACTORY)
            .connectTimeout(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
            .connectionPool(new ConnectionPool(32, 5L, TimeUnit.MINUTES))
            .retryOnConnectionFailure(true)
            .build();

    private static Retrofit mRetrofit = null;

    /**
     * Returns null before any createApi call.
     */
    public static Retrofit getRetrofitInstance() {
        return mRetrofit;
    }

    /**
     * create api
     *
     * @param clazz api class
     * @return api instance
     */
    public static <T> T createApi(final Class<T> clazz, String baseUrl, boolean convertFlag) {

        // A new Retrofit is built on each call and overwrites the previous one; the OkHttpClient
        // is reused, not rebuilt.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MyGsonConverterFactory.create(convertFlag))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return getRetrofitInstance().create(clazz);
    }


    /**
     * create long video info api
     *
     * @return api instance
     */
    public static <T> T createLongVideoApi(Class<T> clazz) {
        return createApi(clazz, "https://videotest.example/longvideoapi/", true);
    }

    /**
     * create common api
     *
     * @return api instance
     */
    public static <T> T createCommonApi(Class<T> clazz) {
        return createApi(clazz, "https://videotest.example/commonapi/", true);
    }

    /**
     * create produce api
     *
     * @return api instance
     */
    public static <T> T createProduceApi(Class<T> clazz) {
        // Uses the same base URL as createLongVideoApi.
        return createApi(clazz, "https://videotest.example/longvideoapi/", true);
    }


    /**
     * create message api
     *
     * @return api instance
     */
    public static <T> T createMessageApi(Class<T> clazz) {
        return createApi(clazz, "https://messageapitest.example/", true);
    }

    /**
     * create push api
     *
     * @return api instance
     */
    public static <T> T createPushApi(Class<T> clazz) {
        return createApi(clazz, "https://pushcentertest.example/", true);
    }
}
