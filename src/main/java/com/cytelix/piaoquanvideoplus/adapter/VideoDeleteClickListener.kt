/*
 * Click listener that posts the VideoProcessActionEvent it was built with to the default EventBus;
 * subscribers of that event type act on it.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.view.View
import com.cytelix.piaoquanvideoplus.common.VideoProcessActionEvent
import org.greenrobot.eventbus.EventBus

internal class VideoDeleteClickListener(private val videoProcessAction: VideoProcessActionEvent) :
    View.OnClickListener {
    /**
     * Posts the same event captured at construction on every click.
     */
    override fun onClick(v: View) {
        EventBus.getDefault().post(videoProcessAction)
    }
}
