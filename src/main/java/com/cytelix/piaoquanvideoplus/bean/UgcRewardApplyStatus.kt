/*
 * Holds a reward-plan application's status, H5 URL and show flag, mapping the status code to
 * display text.
 */
package com.cytelix.piaoquanvideoplus.bean

/**
 * 收益计划申请状态
 */
data class UgcRewardApplyStatus(
    /**
     *  申请状态 -1 未申请 0申请中 1已加入 2被拒绝
     */
    val status: Int = -1,
    val h5Url: String = "",

    val isShow: Int = 0
) {
    override fun toString(): String {
        return "UgcRewardApplyStatus(status=$status, h5Url='$h5Url')"
    }

    fun getStatusDescription(): String {
        return when(this.status){
            -1 -> "申请加入"
            0 -> "申请中"
            1 -> "查看收益"
            2 -> "申请失败"
            // Status 3 maps to the same text as 1.
            3 -> "查看收益"
            else -> "状态异常"
        }
    }
}
