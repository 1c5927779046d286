/*
 * Asks for confirmation before leaving a topic: the cancel button only reports false, while the
 * exit button first passes the topic id and the value 1 to doTopSubscribeLogic.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.app.AlertDialog
import android.content.Context
import com.cytelix.piaoquanvideoplus.common.doTopSubscribeLogic
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo

/**
 * 社区的确认弹窗。
 */
object DialogUtil {

    /** 确认后退出话题，callback 收到话题和是否退出 */
    fun unSubscribeTopic(context: Context, topicInfo: TopicInfo, callback: (TopicInfo, Boolean) -> Unit) {
        AlertDialog.Builder(context)
            .setMessage("确定退出该话题吗？")
            .setNegativeButton("取消") { _, _ -> callback(topicInfo, false) }
            .setPositiveButton("退出") { _, _ ->
                doTopSubscribeLogic(context, topicInfo.id, 1)
                // Runs after that call returns, with the same TopicInfo.
                callback(topicInfo, true)
            }
            .show()
    }
}
