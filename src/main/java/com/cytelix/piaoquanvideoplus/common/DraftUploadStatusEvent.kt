package com.cytelix.piaoquanvideoplus.common

/**
 * 草稿上传触发的事件
 */
data class DraftUploadStatusEvent(
    var status: Int? = UPLOAD_START//0.仅处于发布中，但未获取相关信息 1.上传开始 2.上传出现错误 3.上传结束
)
