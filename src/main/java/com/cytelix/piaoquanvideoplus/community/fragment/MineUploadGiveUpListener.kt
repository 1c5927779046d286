/*
 * Handles the option chosen from a popup for the upload item at a fixed adapter position. Only the
 * give-up option does anything: it shows a confirmation dialog, and confirming cancels that upload
 * through VideoUploadManager and shows a toast.
 */
package com.cytelix.piaoquanvideoplus.community.fragment

import android.content.Context
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lxj.xpopup.interfaces.OnSelectListener
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.UploadItem
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog

class MineUploadGiveUpListener(
    private val ctx: Context,
    private val fragment: CommunityMineFragment,
    private val position: Int
) : OnSelectListener {

    override fun onSelect(index: Int, text: String?) {
        if (text == ctx.getString(R.string.give_up_upload)) {
            val dialog = CommonTipsDialog(fragment.context)
            dialog.setTitle("你确定要放弃视频上传吗？")
            dialog.setContent("放弃后将不会保存草稿")
            dialog.setConfirm("放弃") {
                // The item is read when confirm is tapped, not when the listener was built, so it
                // is whatever sits at that position then; non-upload items are ignored.
                val entity = fragment.mAdapter.data[position] as MultiItemEntity
                if (entity is UploadItem) {
                    VideoUploadManager.cancelUpload(entity.uploadId)
                    ToastUtil.showToast("视频已放弃上传")
                }
            }
            dialog.show()
            dialog.setCancelTextColor("#999999")
            dialog.setConfirmTextColor("#333333")
        }
    }
}
