/*
 * Keeps at most one RecordVoiceUseTask per CreatePart in a concurrent map, and all tasks share one
 * CreateApi client. The init block builds that client once, using Retrofit and Gson over an OkHttp
 * client with 30-second connect, call and read timeouts and a token interceptor. start cancels any
 * task already held for the part, then stores and starts the new one, passing it both the API and
 * the map itself. cancel and cancelAll stop tasks and drop their entries. The two listener
 * interfaces carry stage events and the final merge result back to callers.
 */
package com.cytelix.piaoquanvideoplus.videocreate.record

import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.interceptor.TokenInterceptor
import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AudioComponentManager {


    private val mCreatePartMap = ConcurrentHashMap<CreatePart, RecordVoiceUseTask>()

    private val TAG = this::class.java.simpleName

    private var mCreateApi: CreateApi;

    init {
        val httpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(TokenInterceptor())
            .build()
        mCreateApi = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .baseUrl(HttpService.apiUrl("https://clipapi.example/longvideoapi/"))
            .build()
            .create(CreateApi::class.java)
    }


    fun start(
        createPart: CreatePart,
        recordVoiceProcessListener: RecordVoiceProcessListener?,
        recordMergeResultListener: RecordMergeResultListener
    ) {
        // Cancelling first means a second start for the same part replaces the earlier task
        // instead of running beside it.
        mCreatePartMap[createPart]?.cancel()
        val task = RecordVoiceUseTask(createPart, recordVoiceProcessListener, recordMergeResultListener, mCreateApi, mCreatePartMap)
        mCreatePartMap[createPart] = task
        task.start()
    }

    fun cancel(createPart: CreatePart) {
        if (mCreatePartMap.containsKey(createPart)) {
            mCreatePartMap[createPart]?.cancel()
            mCreatePartMap.remove(createPart)
        }

    }

    fun cancelAll() {
        // ConcurrentHashMap allows removal while iterating, so cancel can remove entries here; the
        // final clear drops anything added in the meantime.
        mCreatePartMap.forEach { entry ->
            cancel(entry.key)
        }
        mCreatePartMap.clear()
    }

    interface RecordVoiceProcessListener {
        fun onRecordVoiceClear(part: CreatePart)
        fun onRecordVoiceStart(part: CreatePart)
        fun onRecordVoiceMergeBegin(part: CreatePart)
        fun onRecordVoiceTranslateBegin(part: CreatePart)
        fun onRecordVoiceTranslateComplete(part: CreatePart)
    }

    interface RecordMergeResultListener {
        fun onResult(path: String?)
        fun onError(errorMsg: String)
        fun onFinish()
    }
}
