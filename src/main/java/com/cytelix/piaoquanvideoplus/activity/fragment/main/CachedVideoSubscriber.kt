/*
 * Matches videos returned by the server to locally cached entries by id. For each match it copies
 * the cached state in through syncToVideoBean, and it keeps the order of the cache.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.database.model.VideoCacheModel

class CachedVideoSubscriber(
    private val cachedVideos: MutableList<VideoCacheModel>,
    private val successCallback: (List<VideoBean>, Any?, Boolean) -> Unit,
    private val failureCallback: (String?) -> Unit
) : BaseResponseSubscriber<MutableList<VideoBean>>() {

    override fun responseOnNext(t: MutableList<VideoBean>) {
        val resultList = ArrayList<VideoBean>()
        // Cache entries with no matching id in the response are dropped. For cache [3, 9] and
        // response [9, 4], the result is [9].
        cachedVideos.forEach { cache ->
            val videoBean = t.find { it.id == cache.videoId }
            videoBean?.let {
                cache.syncToVideoBean(it)
                resultList.add(it)
            }
        }
        successCallback(resultList, null, true)
    }

    override fun responseOnError(message: String?) {
        super.responseOnError(message)
        failureCallback(message)
    }
}
