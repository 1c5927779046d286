/*
 * Simulates a tap on the add-media button and then on the media view's network tab, in that order,
 * to switch to network media.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.LinearLayout
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreateMediaView

class TxtChangeClickRunnable(val callback: TxtChangeClickCallback) : Runnable {
    override fun run() {
        callback.activity.findViewById<LinearLayout>(R.id.video_create_add_media).callOnClick()
        callback.activity.findViewById<VideoCreateMediaView>(R.id.video_create_media_view).getNetTabView().callOnClick()
    }
}
