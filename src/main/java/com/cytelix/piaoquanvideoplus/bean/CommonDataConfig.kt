/*
 * Immutable pairing of an integer item id with its nameZhCn text.
 */
package com.cytelix.piaoquanvideoplus.bean

data class CommonDataConfig(
    val itemId: Int,
    val nameZhCn: String
)
