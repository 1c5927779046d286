package com.cytelix.advertisement.bean

/**
 * Groups the ads shown on one page, identified by showPage.
 */
data class AdPositionInfoVO(
    val ads: List<AdConfigInfoVO>,
    val showPage: Int
)
