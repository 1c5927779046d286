/*
 * A list row of type REPORT_TYPE_BLANK, which lets adapters tell it apart from reason rows.
 */
package com.cytelix.piaoquanvideoplus.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ReportReasonBlank(val blank: String = "") : MultiItemEntity {
    override val itemType get() = REPORT_TYPE_BLANK
}
