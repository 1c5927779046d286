/*
 * Answers a search-text message by showing cached media from NetResourceTipsWindow.mLruCache when
 * that list passes urlAvailable. Otherwise it starts video, image and GIF searches and blocks
 * until a three-count latch is released. NetResourceTipsResponseSubscriber appends each search's
 * items to the shared mResults list and counts the latch down when its request completes, so the
 * latch must exist before the searches start. After the wait, a non-empty result list goes to
 * getSerachData, while an empty list or a cancelled run dismisses the window.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.os.Handler
import android.os.Message
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreateNetMaterialView
import java.util.concurrent.CountDownLatch

object NetResourceTipsHandlerCallback : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        // Only what == 1 does any work; every other value falls through and is still reported as
        // handled.
        when (msg.what) {
            1 -> {
                //命令1执行3个搜索请求 1 视频搜索 2图片搜索 3GIF搜索
                NetResourceTipsWindow.mResults.clear()
                NetResourceTipsWindow.mRxManager.reset()
                val tempTxt = msg.obj
                // A non-String obj or a set mCancel skips both cache and search, but the message
                // still counts as consumed.
                if (tempTxt is String && !NetResourceTipsWindow.mCancel) {
                    LogUtils.d(
                        NetResourceTipsWindow.TAG,
                        "LruCache Callback-tempTxt:=$tempTxt mCancel=${NetResourceTipsWindow.mCancel}"
                    )
                    //优先展示缓存数据
                    try {
                        // An empty cached list counts as a miss, the same as no entry.
                        val mediaItems = NetResourceTipsWindow.mLruCache[tempTxt]
                        if (mediaItems?.isNotEmpty() == true) {
                            val onValue = NetResourceTipsWindow.mLruCache[tempTxt]
                            // A cached list that fails urlAvailable is only logged, and control
                            // falls through to a fresh network search.
                            if (NetResourceTipsWindow.urlAvailable(onValue)) {
                                val threadName = Thread.currentThread().name
                                LogUtils.d(
                                    NetResourceTipsWindow.TAG,
                                    "LruCache out size:=${onValue?.size}  key:$tempTxt value=$onValue threadName=$threadName"
                                )
                                NetResourceTipsWindow.show(onValue)
                                // Returning here skips the latch and the network searches
                                // entirely.
                                return true
                            } else {
                                LogUtils.d(
                                    NetResourceTipsWindow.TAG,
                                    "LruCache remove = $tempTxt"
                                )
                            }
                        }
                        // The count of 3 matches the three doSerach calls below; each request's
                        // completion counts it down once, so await returns only after all three
                        // have completed.
                        NetResourceTipsWindow.mCountDownLatch = CountDownLatch(3)
                        NetResourceTipsWindow.doSerach(
                            VideoCreateNetMaterialView.MediaSearchType.VideoRecommend,
                            tempTxt
                        )
                        NetResourceTipsWindow.doSerach(
                            VideoCreateNetMaterialView.MediaSearchType.ImageRecommend,
                            tempTxt
                        )
                        NetResourceTipsWindow.doSerach(
                            VideoCreateNetMaterialView.MediaSearchType.GifRecommend,
                            tempTxt
                        )
                        // This blocks the thread running the handler until the count reaches zero.
                        NetResourceTipsWindow.mCountDownLatch?.await()
                    } catch (e: Throwable) {
                        // Any throwable from cache lookup, search or await, such as an interrupt
                        // during the wait, ends the run here without showing or dismissing
                        // anything.
                        e.printStackTrace()
                        LogUtils.d(
                            NetResourceTipsWindow.TAG,
                            "Results  await: = exit"
                        )
                        return true
                    }
                    LogUtils.d(
                        NetResourceTipsWindow.TAG,
                        "mResults data:=" + NetResourceTipsWindow.mResults.size + " tempTxt=" + tempTxt
                    )
                    LogUtils.d(
                        NetResourceTipsWindow.TAG,
                        "Results  data: = " + NetResourceTipsWindow.mResults.toString()
                    )

                    // mCancel is checked again because it can change during the wait; cancelling
                    // mid-search dismisses even when results arrived.
                    if (NetResourceTipsWindow.mResults.isNotEmpty() && !NetResourceTipsWindow.mCancel) {
                        NetResourceTipsWindow.getSerachData(
                            tempTxt,
                            NetResourceTipsWindow.mResults
                        )
                    } else {
                        NetResourceTipsWindow.dismiss()
                    }
                }
                return true
            }
        }
        return true
    }
}
