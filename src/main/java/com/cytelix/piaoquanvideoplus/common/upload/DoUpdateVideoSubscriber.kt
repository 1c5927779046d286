/*
 * Handles the reply to editing a video's title, description and cover. Success runs the optional
 * success callback. Error code 1015 shows a banned-words toast and runs the error callback, while
 * other codes get only the base handling. On completion an edit event with the submitted values is
 * posted.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.VideoEditSuccessEvent
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import org.greenrobot.eventbus.EventBus

class DoUpdateVideoSubscriber(
    private val successListener: (() -> Unit)?,
    private val errListener: (() -> Unit)?,
    private val videoId: Int,
    private val title: String,
    private val desc: String,
    private val coverPath: String?,
    private val videobean: VideoBean
) : BaseResponseSubscriber<VideoBean>() {

    override fun responseOnNext(t: VideoBean?) {
        successListener?.invoke()
    }

    override fun responseOnErrorCode(result: Int, message: String?) {
        super.responseOnErrorCode(result, message)
        when (result) {
            1015 -> {
                ToastUtil.showToast("输入内容包含违禁词汇，编辑失败")
                errListener?.invoke()
            }
        }
    }

    /**
     * The event is posted from requestComplete, not responseOnNext, so it does not depend on the
     * success callback. A null cover path is sent as an empty string.
     */
    override fun requestComplete() {
        super.requestComplete()
        EventBus.getDefault()
            .post(VideoEditSuccessEvent(videoId, title, desc, coverPath ?: "", videobean))
    }
}
