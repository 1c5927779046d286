/*
 * Handles the server reply to sending an uploaded video. On success it refreshes the video by its
 * new id, reporting the send first for scenes 2 and 5. On an error code it marks the upload as
 * failed and notifies listeners.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.VideoSubmitStatusEvent
import org.greenrobot.eventbus.EventBus

class DoSendVideoSubscriber(
    private val videoUploadInfo: VideoUploadManager.VideoUploadInfo
) : BaseResponseSubscriber<VideoBean>() {

    override fun responseOnNext(t: VideoBean) {
        LogUtils.d("VideoUploadManager", "fromCreate=" + videoUploadInfo.fromCreate)
        // Scenes 2 and 5 report the sent video before refreshing it
        if (videoUploadInfo.fromCreate == 2 || videoUploadInfo.fromCreate == 5) {
            // The refresh runs only inside the report callback, and the report subscriber does not
            // run that callback on error, so a failed report also skips the refresh.
            VideoUploadManager.reportSendVideo(
                t.id.toLong(),
                videoUploadInfo.projectId,
                videoUploadInfo.fromCreate
            ) { VideoUploadManager.refreshUploadVideo(t.id, videoUploadInfo) }
        } else {
            VideoUploadManager.refreshUploadVideo(t.id, videoUploadInfo)
        }
    }

    override fun responseOnErrorCode(result: Int, message: String?) {
        super.responseOnErrorCode(result, message)
        // Status 8 marks a failed send. The code and message are written to the shared info before
        // the event is posted, and a null message becomes an empty string.
        videoUploadInfo.sendStatus = 8
        videoUploadInfo.sendFailCode = result
        videoUploadInfo.sendFailMessage = message ?: ""
        EventBus.getDefault().post(VideoSubmitStatusEvent(videoUploadInfo.uploadId))
    }
}
