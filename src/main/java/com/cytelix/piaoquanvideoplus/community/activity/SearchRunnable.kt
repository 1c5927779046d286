/*
 * Runs a search on TopicChooseActivity with the captured input, trimmed of surrounding whitespace.
 */
package com.cytelix.piaoquanvideoplus.community.activity

/**
 * 输入变化后执行搜索的Runnable
 */
internal class SearchRunnable(private val activity: TopicChooseActivity,
                             private val currentInput: String)
    : Runnable {

    override fun run() {
        activity.search(currentInput.trim())
    }
}
