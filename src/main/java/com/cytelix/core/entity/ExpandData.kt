/*
 * Extra edit data: tempo segments, an export type, and a total tempo that defaults to zero.
 */
package com.cytelix.core.entity

import com.cytelix.core.export.ExportType

data class ExpandData(

    var config: ArrayList<TempoJsonConfig>?,

    var type: ExportType,

    var totalTempo: Long = 0L

)
