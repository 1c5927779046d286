/*
 * Once the backend returns an OSS STS token, uploads the local cover image to OSS on a new thread
 * and keeps the upload task on the activity. On success, the bean's cover path becomes the object
 * key. If the activity has set mCoverUploadCompleteToFinish, the video is also updated with the
 * current title and description fields, and the activity finishes. A token error or an upload
 * failure shows a toast and hides the loading dialog.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.widget.EditText
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.common.upload.getStsClient
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import kotlin.concurrent.thread

class UploadEditCoverSubscriber(private val editVideoBean: VideoBean, private val activity: VideoEditActivity, private val coverPath: String) : BaseResponseSubscriber<OssStsToken>() {
    override fun responseOnNext(ossToken: OssStsToken) {
        thread {
            // The request reads the local file at coverPath; the token supplies both the bucket
            // and the object key.
            val put = PutObjectRequest(ossToken.bucket, ossToken.fileName, coverPath)
            val coverUploadOSSCompleteTask = getStsClient(ossToken).asyncPutObject(
                put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        var key = ossToken.fileName
                        // This is only written when the bean has a coverImg; the key is still
                        // passed to doUpdateVideo below either way.
                        editVideoBean.coverImg?.coverImgPath = key
                        // When the flag is false, the callback stops after storing the key on the
                        // bean.
                        if (activity.mCoverUploadCompleteToFinish) {
                            var number = editVideoBean.id
                            // Title and description are read from the EditTexts when the upload
                            // completes, so text changed during the upload is what gets sent.
                            VideoUploadManager.doUpdateVideo(
                                    number,
                                    editVideoBean.realWidth,
                                    editVideoBean.realHeight,
                                    activity.findViewById<EditText>(R.id.video_edit_title_edit_text).text.toString(),
                                    key,
                                    activity.findViewById<EditText>(R.id.video_edit_info_edit_text).text.toString(),
                                    editVideoBean.viewStatus,
                                    null,
                                    editVideoBean)
                            activity.finish()
                        }
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // After a failure, the activity no longer holds a cover upload task.
                        activity.mCoverUploadOSSAsyncTask = null
                        ToastUtil.showToast("封面上传失败，请重试")
                        activity.showLoadingDialog(false)
                    }
                })
            // Kept on the activity as the handle of the running cover upload.
            activity.mCoverUploadOSSAsyncTask = coverUploadOSSCompleteTask
        }
    }

    override fun responseOnError(msg: String?) {
        // Base handling runs first, then the message is shown and loading is hidden, as on an
        // upload failure.
        super.responseOnError(msg)
        ToastUtil.showToast(msg)
        activity.showLoadingDialog(false)
    }
}
