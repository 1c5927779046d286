/*
 * Gives the home-screen presenter its video list through a callback, reading from the local
 * database when offline and from the network otherwise. When offline, it loads the current user's
 * cached row and decodes it, or uses an empty VideoEntity if nothing is there. When online, it
 * builds one header for each returned item, saves the result as a new cache row and then delivers
 * it. A network error delivers an empty VideoEntity. Each call resets mRxManager first and
 * registers its network subscription there at the end.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.m

import com.blankj.utilcode.util.LogUtils
import com.cytelix.core.utils.LogUtils.e
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.musicvideoplus.api.MusicVideoService
import com.cytelix.piaoquanvideoplus.musicvideoplus.db.VideoListsDataDao
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.HeaderMaker
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoEntity
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoItem
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoListCache
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.v.IMainContentContract
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

class MainModel : IMainContentContract.Model {
    var TAG = javaClass.simpleName
    override var mRxManager = RxManager()

    override fun <T : IBaseModelEntity> getAllVideos(response: (T) -> Unit) {
        mRxManager.reset()
        if (!NetworkUtil.isConnected(App.get())) {
            val videoListCache = VideoListsDataDao.queryVideoListByCurUserId() //from db
            // The cast to T is unchecked, so this only works when callers use VideoEntity as T.
            // The callback gets an empty entity, not null, when no row exists.
            val videoEntity = (videoListCache?.jsonToVideoEntity() ?: VideoEntity()) as T
            response(videoEntity)
            LogUtils.d(TAG, "getAllVideos--cache--->$videoEntity")

            return
        }

        val subscribe = MusicVideoService.instance.getAllVideos().subscribe(object : BaseResponseSubscriber<List<VideoItem>>() {
            override fun responseOnNext(list: List<VideoItem>?) {
                LogUtils.json(TAG, list)
                // When the response list is null, nothing is cached and response is never called.
                list?.let { t ->
                    val headerMakers = t.map {
                        HeaderMaker(it.categoryName, it.categoryEmoji, it.categoryId)
                    }

                    val videoEntity = VideoEntity(headerMakers, t)
                    // The defaults are taken here, so the row is keyed to the current app version
                    // and user, and id 0 lets the database generate it.
                    val videoListCache = VideoListCache()
                    videoListCache.videoEntityToJson(videoEntity)
                    VideoListsDataDao.insertVideoListData(videoListCache)
                    // This second query only feeds the log line below; its result is not used.
                    val videoListCache1 = VideoListsDataDao.queryVideoListByCurUserId()
                    LogUtils.d(TAG, "queryVideoListByCurUserId=$videoListCache1")
                    LogUtils.d(TAG, "videoListCache=$videoListCache")
                    response(videoEntity as T)
                }
            }

            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                message?.let {
                    e(TAG, it)
                }
                // On failure the caller still gets a callback, with an empty entity, so success
                // and error both end in exactly one response.
                val videoEntity = VideoEntity()
                response(videoEntity as T)
            }
        })
        mRxManager.add(subscribe)
    }
}
