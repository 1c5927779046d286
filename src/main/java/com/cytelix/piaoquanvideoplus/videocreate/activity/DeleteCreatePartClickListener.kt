/*
 * Confirm-button handler of the part delete dialog. It stops the preview player, then deletes the
 * owner's part from the part view, reaching both views through the owner's activity.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.DialogInterface
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaPreViewPlayer
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreatePartView

internal class DeleteCreatePartClickListener(val owner: CreatePartOperationListener) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.activity.findViewById<MediaPreViewPlayer>(R.id.media_preview_player).stop()
        owner.activity.findViewById<VideoCreatePartView>(R.id.video_create_part_view)
            .deleteCreatePart(owner.createPart)
    }

}
