/*
 * Receives the STS token for an edited cover and runs the upload on a new thread. If the token
 * request fails, it shows the error and hides the loading dialog on the UI thread.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import kotlin.concurrent.thread

class UploadEditCoverSubscriber(val editVideoBean: VideoBean, val activity: VideoPublishActivity, val coverPath: String) : BaseResponseSubscriber<OssStsToken>() {

    override fun responseOnNext(t: OssStsToken) {

        thread {
            UploadEditCoverAction(this@UploadEditCoverSubscriber, t).invoke()
        }

    }

    override fun responseOnError(errorMsg: String?) {
        // The base subscriber's error handling runs before the UI feedback.
        super.responseOnError(errorMsg)
        activity.runOnUiThread {
            ToastUtil.showToast(errorMsg)
            activity.showLoadingDialog(false)
        }
    }
}
