/*
 * Attaches a guide bubble above the topic chooser's go button, aligned to its right edge. Tapping
 * the bubble opens topic selection through TopicChooseGuideAction.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.view.View
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.community.widget.TopicChooseView
import com.cytelix.piaoquanvideoplus.videocreate.view.bubble.CreateGuideHelper
import com.bytesflow.musicvideoplus.duoshan.R as DuoshanR

class TopicChooseGuideRunnable(private val activity: VideoPublishActivity) : java.lang.Runnable {
    override fun run() {
        // The go button is looked up inside TopicChooseView, and its id comes from the duoshan
        // module's R rather than this app's R.
        val topicView = activity.findViewById<TopicChooseView>(R.id.topic_choose_view).findViewById<View>(DuoshanR.id.topic_choose_go)
        val decorView = activity.window.decorView
        CreateGuideHelper.attach(topicView, decorView, R.mipmap.community_topic_modify, CreateGuideHelper.Companion.Direction.TopAlignRight, TopicChooseGuideAction(activity))
    }
}
