/*
 * Final step after a sent video has been refreshed: it removes the upload from the manager by its
 * id, then posts a success event carrying that id and the returned video.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.VideoSendSuccessEvent
import org.greenrobot.eventbus.EventBus

internal class DoAfterRefreshUploadVideoTask(
    private val videoUploadInfo: VideoUploadManager.VideoUploadInfo,
    private val sendVideo: VideoBean
) : Runnable {

    override fun run() {
        VideoUploadManager.removeUpload(videoUploadInfo.uploadId)
        EventBus.getDefault().post(VideoSendSuccessEvent(videoUploadInfo.uploadId, sendVideo))
    }

}
