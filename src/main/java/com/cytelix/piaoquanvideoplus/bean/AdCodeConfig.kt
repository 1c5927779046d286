/*
 * Pairs an ad code's type and id with an open status.
 */
package com.cytelix.piaoquanvideoplus.bean

data class AdCodeConfig(
    val codeType: String,
    val codeId: String,
    val openStatus: Int
)
