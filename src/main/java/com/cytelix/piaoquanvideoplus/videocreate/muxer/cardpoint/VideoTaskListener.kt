/*
 * Callback contract through which a video task reports integer progress and an error message.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

/**
 * 类的介绍：任务监听
 **/
interface VideoTaskListener {
    fun onVideoProgress(progress: Int)
    fun onVideoError(error: String)
}
