/*
 * Uploads the video's cover image to object storage once a storage token arrives, then hands off
 * to sending the video. The token supplies the bucket and the object name. On success the object
 * key is stored and the manager's send step is called. A token error or a failed upload sets
 * status 5 and posts a submit-status event. The status is 3 during the upload, then becomes 4 or
 * 5.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.common.VideoSubmitStatusEvent
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus

class StartUploadCoverImageSubscriber(
    private val videoUploadInfo: VideoUploadManager.VideoUploadInfo
) : BaseResponseSubscriber<OssStsToken>() {

    override fun responseOnNext(ossToken: OssStsToken) {
        // The put request and its task assignment run on a new thread, not on the thread that
        // delivered the token.
        thread {
            videoUploadInfo.sendStatus = 3
            val request = PutObjectRequest(
                ossToken.bucket,
                ossToken.fileName,
                videoUploadInfo.videoCoverPath
            )
            val task = getStsClient(ossToken).asyncPutObject(request,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        videoUploadInfo.sendStatus = 4
                        videoUploadInfo.coverUploadObjectKey = ossToken.fileName
                        // The key is stored before the send step is called, so it is already on
                        // the shared info when that step runs.
                        VideoUploadManager.doSendVideo(videoUploadInfo)
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        videoUploadInfo.sendStatus = 5
                        EventBus.getDefault().post(VideoSubmitStatusEvent(videoUploadInfo.uploadId))
                    }
                })

            // This is stored only after asyncPutObject returns, so a callback that finishes
            // quickly can run before this field is set.
            videoUploadInfo.coverUploadOSSAsyncTask = task
        }
    }

    /**
     * A failed token request ends the cover step the same way as a failed upload, with status 5
     * and a submit-status event.
     */
    override fun responseOnError(message: String?) {
        super.responseOnError(message)
        videoUploadInfo.sendStatus = 5
        EventBus.getDefault().post(VideoSubmitStatusEvent(videoUploadInfo.uploadId))
    }
}
