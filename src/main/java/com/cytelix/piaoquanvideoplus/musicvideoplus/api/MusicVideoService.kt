/*
 * Gives callers one entry point to MusicVideoApi. Each public method builds an API proxy through
 * HttpService against a fixed base URL, calls one endpoint, and passes the Observable through
 * schedulersAndHandleResult, which turns CoreResponse into ResponseDataWrapper. One shared
 * instance is exposed through the companion object.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.api

import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.CardPointUserInfo
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoItem
import com.cytelix.piaoquanvideoplus.util.schedulersAndHandleResult
import rx.Observable
import kotlin.LazyThreadSafetyMode

class MusicVideoService {

    /**
     * Builds a new proxy on every call instead of caching one.
     */
    private fun <T> createLongVideoApi(clazz: Class<T>): T {
        return HttpService.createApi(clazz, "https://video-api.example/longvideoapi/", true)
    }

    fun getAllVideos(): Observable<ResponseDataWrapper<List<VideoItem>>> {
        return this.createLongVideoApi(MusicVideoApi::class.java)
            .getAllVideos()
            .schedulersAndHandleResult()
    }

    fun getMypageUserInfo(targetUid: Int): Observable<ResponseDataWrapper<CardPointUserInfo>> {
        return this.createLongVideoApi(MusicVideoApi::class.java)
                .getMypageUserInfo(targetUid)
                .schedulersAndHandleResult()
    }

    fun listUserVideos(targetUid: Int, pageNum: Int, pageSize: Int): Observable<ResponseDataWrapper<List<VideoBean>>> {
        return this.createLongVideoApi(MusicVideoApi::class.java)
                .listUserVideos(targetUid, pageNum, pageSize)
                .schedulersAndHandleResult()
    }



    companion object {
        /**
         * SYNCHRONIZED lazy mode creates the instance once, on first access, even when several
         * threads reach it at the same time.
         */
        val instance: MusicVideoService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MusicVideoService()
        }
    }
}
