/*
 * A Runnable that passes the upload info's video width, height and cover path to the edit
 * activity's initCover, reading them only when it runs.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager

class CoverInitRunnable(private val videoUploadInfo: VideoUploadManager.VideoUploadInfo, private val activity: VideoEditActivity) : Runnable {
    override fun run() {
        activity.initCover(
            videoUploadInfo.videoWidth,
            videoUploadInfo.videoHeight,
            videoUploadInfo.videoCoverPath)
    }
}
