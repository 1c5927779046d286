/*
 * Shows the cover-change tip on the publish screen. It reports a tip-view event, then attaches a
 * guide bubble above the cover text view. Tapping the bubble runs CoverChooseTipAction.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.videocreate.view.bubble.CreateGuideHelper

class CoverTipRunnable(private val activity: VideoPublishActivity) : Runnable {

    override fun run() {
        bizTypeAndObjectTypeReport("shanyinApp-upload_videoPublish", BizTypeAndObjectType("shanyinApp_viewButton_uploadCoverTipButton", "buttonView"))

        // The activity's content must already contain video_edit_cover_text when this runs.
        val view = activity.findViewById<TextView>(R.id.video_edit_cover_text)
        val decorView = activity.window.decorView
        CreateGuideHelper.attach(view, decorView, R.mipmap.upload_change_cover_tips, CreateGuideHelper.Companion.Direction.Top, CoverChooseTipAction(activity))
    }
}
