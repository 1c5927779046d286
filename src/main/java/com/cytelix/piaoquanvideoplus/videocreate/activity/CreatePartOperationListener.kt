/*
 * Handles the action chosen in a part's settings window, and only action 1, deleting the part,
 * does anything. An empty part is removed at once and the draft is uploaded. A part with content
 * needs confirmation in a dialog whose confirm button deletes it through
 * DeleteCreatePartClickListener.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import androidx.appcompat.app.AlertDialog
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaPreViewPlayer
import com.cytelix.piaoquanvideoplus.videocreate.view.PartSettingWindow
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreatePartView

class CreatePartOperationListener(
    val activity: VideoCreateActivity,
    val createPart: CreatePart
) :
    PartSettingWindow.PartSettingActionListener {
    override fun onAction(action: Int) {
        if (action == 1) {
            if (createPart.isEmpty()) {
                // Stops preview playback before the part is removed, the same order the confirm
                // handler uses.
                activity.findViewById<MediaPreViewPlayer>(R.id.media_preview_player).stop()
                activity.findViewById<VideoCreatePartView>(R.id.video_create_part_view)
                    .deleteCreatePart(createPart)
                uploadDraftInfo()
            } else {
                // The dialog is cancelable, so back or an outside tap closes it like the cancel
                // button.
                val builder = AlertDialog.Builder(activity).setTitle("是否删除此段？")
                    .setCancelable(true).setNegativeButton("取消", DeleteCancelClickListener)
                    .setPositiveButton("确定删除", DeleteCreatePartClickListener(this))
                builder?.create()?.show()
            }
        }
    }
}
