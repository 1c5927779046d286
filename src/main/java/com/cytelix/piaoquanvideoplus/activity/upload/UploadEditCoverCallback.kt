/*
 * Handles the cover upload result. On success, it stores the OSS object key as the video's cover
 * path. If the activity has flagged that publishing should finish after the upload, it also
 * collects the title, description, visibility and selected topic, submits the video update and
 * closes the activity. On failure, it drops the activity's task reference, then shows a retry
 * toast and hides the loading dialog on the UI thread.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.widget.EditText
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.community.widget.TopicChooseView
import com.cytelix.piaoquanvideoplus.util.ToastUtil

class UploadEditCoverCallback(private val action: UploadEditCoverAction) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
        val coverPath = action.ossToken.fileName

        val description = action.subscriber.editVideoBean

        // When coverImg is null, the key is not saved on the bean, but it is still passed to
        // doUpdateVideo below.
        description.coverImg?.coverImgPath = coverPath
        val activity = action.subscriber.activity
        // 判断是否在最后发布时调用
        // 如果是直接发布
        if (activity.mCoverUploadCompleteToFinish) {
            val id = description.id
            val videoWidth = description.realWidth
            val videoHeight = description.realHeight
            val editTitle = activity.findViewById<EditText>(R.id.video_edit_title_edit_text).text.toString()
            val editDesc = activity.findViewById<EditText>(R.id.video_edit_info_edit_text).text.toString()
            val viewStatus = description.viewStatus
            val selectTopic = activity.findViewById<TopicChooseView>(R.id.topic_choose_view).selectedTopic
            // With no topic selected, selectTopic is null and a null topic id is sent.
            VideoUploadManager.doUpdateVideo(id, videoWidth, videoHeight, editTitle, coverPath, editDesc, viewStatus, selectTopic?.id, description)
            activity.finish()

        }
    }

    override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
        val activity = action.subscriber.activity
        activity.mCoverUploadOSSAsyncTask = null
        activity.runOnUiThread {
            ToastUtil.showToast("封面上传失败，请重试")
            activity.showLoadingDialog(false)
        }
    }
}
