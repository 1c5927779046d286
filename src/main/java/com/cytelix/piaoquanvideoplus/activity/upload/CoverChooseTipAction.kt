/*
 * Click action for the cover-change tip bubble: it opens the activity's cover chooser, then
 * reports the tip-button click event.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport

class CoverChooseTipAction(private val activity: VideoPublishActivity) : () -> Unit {
    override fun invoke() {
        activity.goCoverChoose()
        bizTypeAndObjectTypeReport("shanyinApp-upload_videoPublish", BizTypeAndObjectType("shanyinApp_clickButton_uploadCoverTipButton", "buttonClick"))
    }
}
