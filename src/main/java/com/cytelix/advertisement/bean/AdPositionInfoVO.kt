/*
 * Pairs a page code with a mutable list of AdConfigInfoVO entries.
 */
package com.cytelix.advertisement.bean

data class AdPositionInfoVO(
    val ads: MutableList<AdConfigInfoVO>,
    val showPage: Int
)
