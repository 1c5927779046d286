package com.cytelix.core.player.task

import com.cytelix.core.player.DecodeData
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

/**
 * 用于多线程 生产消费
 */
data class FrameCache (
    // 音频缓存队列 100 意味着缓存100帧
    var aCacheQueue: BlockingQueue<DecodeData>? = LinkedBlockingQueue(100),
    // 视频缓存队列 30 意味着缓存30帧
    var vCacheQueue: BlockingQueue<DecodeData>? = LinkedBlockingQueue(30)
)
