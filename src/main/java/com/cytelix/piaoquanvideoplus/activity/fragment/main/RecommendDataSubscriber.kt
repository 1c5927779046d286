/*
 * Filters a fetched video list down to the entries named by the cached records and reports them
 * through successCallback, flagged as coming from cache. Each match gets its cached state copied
 * onto it with syncToVideoBean. The response's extData sets the global pre-request size, and
 * errors go to failureCallback.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.bean.ExtData
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.database.model.VideoCacheModel

class RecommendDataSubscriber(
    private val cachedVideos: List<VideoCacheModel>,
    private val successCallback: (
        videos: List<VideoBean>,
        label: ExtData?,
        fromCache: Boolean
    ) -> Unit,
    private val failureCallback: (message: String?) -> Unit
) : BaseResponseSubscriber<List<VideoBean>>() {
    override fun responseOnNext(t: List<VideoBean>) {

    }

    override fun responseOnNext(t: List<VideoBean>?, extData: ExtData?) {
        super.responseOnNext(t, extData)

        val returnList = mutableListOf<VideoBean>()
        // The result follows cachedVideos order, not response order, and cached ids missing from
        // the response are dropped. For example, cached ids 5, 3 against a response 3, 4, 5 yield
        // beans 5 then 3. A null response yields an empty list.
        cachedVideos.forEach { cache ->
            t?.find { it.id == cache.videoId }?.let { bean ->
                cache.syncToVideoBean(bean)
                returnList.add(bean)
            }
        }
        extData?.run {
            Constants.DEFAULT_PRE_REQUEST_SIZE = preRequestSize
            LogUtils.d(LogUtils.TAG, "preRequestSize:" + Constants.DEFAULT_PRE_REQUEST_SIZE)
        }
        // The label argument is always passed as null here, even when extData was received.
        successCallback.invoke(returnList, null, true)
    }

    override fun responseOnError(message: String?) {
        super.responseOnError(message)
        failureCallback.invoke(message)
    }
}
