/*
 * Shows a tip dialog with only a confirm button over a translucent activity, and finishes the
 * activity once the dialog is dismissed.
 */
package com.cytelix.piaoquanvideoplus.activity.tips

import com.cytelix.piaoquanvideoplus.activity.TranslucentActivity
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog

class ClipBoardTipActivity : TranslucentActivity() {

    override fun showWindow(translucentActivity: TranslucentActivity) {
        val dialog = CommonTipsDialog(translucentActivity)
        dialog.setTitle("\uD83D\uDE22 该视频已被上传者删除\n已为您推荐了其它精彩视频")
        dialog.setConfirm("好的") {
            dialog.dismiss()
        }
        dialog.setCancel("取消") {
        }
        // Any dismissal, including the confirm button's dismiss, finishes this activity.
        dialog.setOnDismissListener {
            finish()
        }
        dialog.show()
        dialog.hideCancelText()
        dialog.setTitleTextSize(16f)

    }
}
