/*
 * Immutable record describing one configured ad: its id, type, channel and placement numbers.
 */
package com.cytelix.advertisement.bean

data class AdConfigInfoVO(
    val adId: String,
    val adType: Int,
    val channelCode: String,
    val intervals: Int,
    val score: Int,
    val startPosition: Int,
    val crowdControl: Int,
)
