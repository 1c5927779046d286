/*
 * Carries three integers: two share-tail flags and a process duration.
 */
package com.cytelix.piaoquanvideoplus.bean

data class ProcessShareTailLab(
    val currentResultShareTailFlag: Int,
    val processDuration: Int,
    val shareTailFlag: Int
)
