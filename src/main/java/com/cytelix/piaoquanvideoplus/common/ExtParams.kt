package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.util.Utils

/**
 * 我的 > 草稿箱 & 上传管理过程中的扩展参数
 */
data class ExtParams(
    /**
     * 按钮状态
     * 0.默认（无特殊按钮或特殊操作） 1.重新上传(角标：暂停) 2.重新发布（红点：出错）
     * 3.立即发布(数字/角标：等待) 4.立即上传(数字/角标：等待)
     */
    val buttonStatus: Int? = 0,

    /**
     * 标识上传中/已完成时单个草稿的唯一性，默认取GUID
     */
    val clickId: String = Utils.getGUID()
)
