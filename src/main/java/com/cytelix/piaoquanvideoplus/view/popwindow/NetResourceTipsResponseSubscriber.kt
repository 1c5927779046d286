/*
 * Collects one network media search's items into the shared NetResourceTipsWindow.mResults list
 * and counts the shared latch down when the request completes, which lets the waiting handler
 * continue.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.videocreate.MediaSearchResult

/**
 * 收集网络素材搜索结果，请求结束时释放一次 mCountDownLatch
 */
class NetResourceTipsResponseSubscriber : BaseResponseSubscriber<MediaSearchResult>() {
    override fun responseOnNext(mediaSearchResult: MediaSearchResult) {
        // Items are appended, never replaced: GIF, then video, then image, all into the list the
        // handler cleared.
        NetResourceTipsWindow.mResults.addAll(mediaSearchResult.gifResult)
        NetResourceTipsWindow.mResults.addAll(mediaSearchResult.videoResult)
        NetResourceTipsWindow.mResults.addAll(mediaSearchResult.imageResult)
        LogUtils.d(NetResourceTipsWindow.TAG, "mResults ret = " + NetResourceTipsWindow.mResults.size + " \n\n\n")
    }


    override fun responseOnError(message: String?) {
        super.responseOnError(message)
        LogUtils.e(NetResourceTipsWindow.TAG, "mResults ret error = $message")
    }

    override fun requestComplete() {
        super.requestComplete()
        // Counting down here rather than in responseOnNext ties the release to the end of the
        // request, not to receiving data.
        NetResourceTipsWindow.mCountDownLatch?.countDown()
    }
}
