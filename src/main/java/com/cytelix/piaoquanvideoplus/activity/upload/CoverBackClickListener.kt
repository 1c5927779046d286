/*
 * Handles the back control on the video edit screen: it either goes back at once or first asks for
 * confirmation in a CommonTipsDialog. Only the dialog's confirm button calls back on the activity,
 * then closes the dialog.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.view.View
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog

class CoverBackClickListener(private val activity: VideoEditActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // When fromCreate is 2, no confirmation is shown; a null mVideoUploadInfo falls through to
        // the dialog path.
        if(activity.mVideoUploadInfo?.fromCreate == 2) {
            activity.onBackPressed()
        } else {
            // The dialog is built on the app's current top activity, not on the edit activity
            // passed in.
            var context = App.get().topActivity
            CommonTipsDialog(context).apply {
                setTitle("你确定要放弃视频上传吗？")
                setContent("放弃后要重新合成视频")
                setCancel("取消"){}
                setConfirm("放弃", {
                    // Cancel only closes the dialog; confirm sends the click report only in
                    // upload-edit mode, then goes back and dismisses.
                    if(activity.isUploadEdit()) {
                        bizTypeAndObjectTypeReport(
                            "shanyinApp-upload_videoPublish",
                            BizTypeAndObjectType("shanyinApp-uploadBackButton", "buttonClick"))
                    }
                    activity.onBackPressed()
                    dismiss()
                })
                show()
                setCancelTextColor("#000000")
                setContentSize(16)
                setConfirmTextColor("#EE0051")
            }
        }
    }
}
