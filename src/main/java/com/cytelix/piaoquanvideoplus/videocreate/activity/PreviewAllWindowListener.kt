/*
 * Receives preview-all window events and clears the activity's isShowWindow flag that
 * PreviewAllAction set.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.view.PreViewAllWindow
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreatePartView

class PreviewAllWindowListener(val action: PreviewAllAction) :
    PreViewAllWindow.PreViewAllListener {
    override fun editPart(createPart: CreatePart) {
        // When setCurrentPart returns false, the flag is cleared and previewCurrentPart is called.
        // When it returns true, the flag stays set.
        if (!action.activity.findViewById<VideoCreatePartView>(R.id.video_create_part_view).setCurrentPart(createPart)) {
            action.activity.isShowWindow = false
            action.activity.previewCurrentPart()
        }
    }

    override fun goNext() {
        action.activity.isShowWindow = false
        // Leaves the preview and continues to muxing through goVideoMuxer.
        action.activity.goVideoMuxer()
    }

    override fun close() {
        action.activity.isShowWindow = false
    }
}
