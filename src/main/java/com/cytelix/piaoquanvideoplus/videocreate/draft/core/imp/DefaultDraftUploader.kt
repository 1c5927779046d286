/*
 * Uploads draft media items and merged voice recordings on background threads and returns Futures
 * that resolve to an OssMaterial. init builds one CreateApi through Retrofit with Gson, over an
 * OkHttp client that adds a TokenInterceptor, and one thread pool. Each upload method wraps its
 * input and that shared api in a task object and submits it, so callers get results or failures
 * through Future.get.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp

import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.interceptor.TokenInterceptor
import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.videocreate.OssMaterial
import com.cytelix.piaoquanvideoplus.videocreate.RecordMergedVoice
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.IDraftUploader
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.DraftMaterialUploadTask
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.DraftRecordVoiceUploadTask

import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.internal.Util

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 素材上传
 */
class DefaultDraftUploader : IDraftUploader {

    /**
     * One instance is shared by every submitted task.
     */
    private val mCreateApi: CreateApi
    private val mExecutorService: ExecutorService
    init {
        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(TokenInterceptor())
            .build()
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .baseUrl(HttpService.apiUrl("https://clipapi.example/longvideoapi/"))
            .build()
        mCreateApi = retrofit.create(CreateApi::class.java)
        // With zero core threads and a SynchronousQueue nothing waits in a queue: a task takes an
        // idle thread or a new one is made. Threads idle for 60 seconds end and are not daemon
        // threads.
        val builder = ThreadPoolExecutor(
            0,
            // 每个任务只要来就立刻起一个新线程执行
            Int.MAX_VALUE,
            60,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            Util.threadFactory("DefaultDraftUploader thread", false)
        )
        mExecutorService = builder
    }

    /**
     * Returns at once; the upload itself runs in a DraftMaterialUploadTask on a pool thread.
     */
    override fun uploader(mediaItemEntity: MediaItemEntity): Future<OssMaterial> =
        mExecutorService.submit(DraftMaterialUploadTask(mCreateApi,mediaItemEntity))

    override fun uploaderRecordVoice(recordVoice: RecordMergedVoice): Future<OssMaterial> = mExecutorService.submit(DraftRecordVoiceUploadTask(mCreateApi,recordVoice))

}
