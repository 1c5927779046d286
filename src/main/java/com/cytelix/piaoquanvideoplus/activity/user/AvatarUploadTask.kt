/*
 * Builds a deferred avatar upload: calling the returned lambda sends the request through an OSS
 * client made from the STS token and reports the outcome on the activity's UI thread. On success
 * it hides the loading dialog, stores the token's file name as the activity's avatar value and
 * shows the local file. On failure it hides the dialog, shows a toast and logs any service error
 * details.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.common.upload.getStsClient
import com.cytelix.piaoquanvideoplus.util.ToastUtil

/**
 * Building the task does nothing; the upload starts only when the caller invokes the lambda.
 */
typealias AvatarUploadTask = () -> Unit

fun AvatarUploadTask(activity: MineInfoSettingActivity,
                     ossToken: OssStsToken,
                     request: PutObjectRequest,
                     uploadFilePath: String): AvatarUploadTask {
    return {
        getStsClient(ossToken).asyncPutObject(
            request,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {

                    // The callback may arrive off the main thread, so dialog, avatar and toast
                    // work is posted to the UI thread.
                    activity.runOnUiThread {
                        activity.showLoadingDialog(isShow = false)
                        activity.mAvatarUrl = ossToken.fileName
                        // The preview loads from the local path, so it shows at once without
                        // fetching the uploaded copy.
                        activity.loadAvatar(uploadFilePath)
                        ToastUtil.showToast("上传头像成功")
                    }
                }

                override fun onFailure(
                    request: PutObjectRequest,
                    clientExcepion: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // 请求异常
                    activity.runOnUiThread {
                        activity.showLoadingDialog(isShow = false)
                        ToastUtil.showToast("上传失败")
                    }
                    clientExcepion?.printStackTrace()
                    // 服务异常
                    if (serviceException != null) {
                        Log.e("ErrorCode", serviceException.errorCode.orEmpty())
                        Log.e("RequestId", serviceException.requestId.orEmpty())
                        Log.e("HostId", serviceException.hostId.orEmpty())
                        Log.e("RawMessage", serviceException.rawMessage.orEmpty())
                    }
                }
            })
    }
}
