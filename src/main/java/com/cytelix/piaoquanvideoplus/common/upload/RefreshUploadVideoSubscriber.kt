/*
 * Receives the refreshed video after a send and passes it, with the upload info, to the manager's
 * post-refresh step. Errors get only the base handling.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.VideoBean

class RefreshUploadVideoSubscriber(
    private val videoUploadInfo: VideoUploadManager.VideoUploadInfo
) : BaseResponseSubscriber<VideoBean>() {

    override fun responseOnNext(sendVideo: VideoBean) {
        VideoUploadManager.doAfterRefreshUploadVideo(videoUploadInfo, sendVideo)
    }
}
