/*
 * Handles the reply to reporting a sent video for a project and scene. Only a successful reply
 * logs the result and runs the callback. Both error paths log the project id and scene and never
 * run the callback, so any step chained through it is skipped on failure.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber

class ReportSendVideoSubscriber(
    private val projectId: String,
    private val fromScene: Int,
    private val callback: () -> Unit
) : BaseResponseSubscriber<String>() {

    override fun responseOnNext(t: String?) {
        LogUtils.d("VideoUploadManager", t.toString())
        LogUtils.d(
            "VideoUploadManager",
            "测试卡点做同款 reportSendVideo complete $projectId $fromScene"
        )
        callback.invoke()
    }

    override fun responseOnError(message: String?) {
        super.responseOnError(message)
        LogUtils.e(
            "VideoUploadManager",
            "测试卡点做同款 reportSendVideo responseOnError $projectId $fromScene $message"
        )
    }

    override fun responseOnErrorCode(result: Int, message: String?) {
        super.responseOnErrorCode(result, message)
        LogUtils.e(
            "VideoUploadManager",
            "测试卡点做同款 reportSendVideo responseOnErrorCode $projectId $fromScene"
        )
    }
}
