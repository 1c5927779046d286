/*
 * Wraps a single non-null mid string in a data class, giving value equality.
 */
package com.cytelix.piaoquanvideoplus.bean

data class Mid(
    val mid: String
)
