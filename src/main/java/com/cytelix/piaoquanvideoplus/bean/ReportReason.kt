/*
 * Holds one report reason string as a list row of type REPORT_TYPE_REASON.
 */
package com.cytelix.piaoquanvideoplus.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ReportReason(val reason: String) : MultiItemEntity {
    override val itemType get() = REPORT_TYPE_REASON
}
