/*
 * When the bound view is clicked, cancels the upload this listener was built for, using its upload
 * id.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import android.view.View

internal class StartUploadVideoCancelListener(
    private val videoUploadInfo: VideoUploadManager.VideoUploadInfo
) : View.OnClickListener {

    override fun onClick(view: View?) {
        VideoUploadManager.cancelUpload(videoUploadInfo.uploadId)
    }
}
