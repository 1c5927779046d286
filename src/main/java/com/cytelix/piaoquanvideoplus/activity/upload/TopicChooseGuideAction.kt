/*
 * Tap action for the topic guide bubble: it opens the topic chooser screen from the publish
 * activity.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import com.cytelix.piaoquanvideoplus.community.activity.TopicChooseActivity

/**
 * 话题教程
 */
class TopicChooseGuideAction(private val activity: VideoPublishActivity) : () -> Unit {
    override fun invoke() {
        TopicChooseActivity.launchActivity(activity)
    }
}
