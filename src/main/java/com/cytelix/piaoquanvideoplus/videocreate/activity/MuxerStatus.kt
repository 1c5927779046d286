package com.cytelix.piaoquanvideoplus.videocreate.activity

/**
 * 功能: 视频合成状态
 */
data class MuxerStatus(var status: Int = -1)
