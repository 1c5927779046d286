/*
 * Describes one tempo segment from start to end. Its speed factor vtempo defaults to 1.0 and
 * rhythm_speed defaults to 1.
 */
package com.cytelix.core.entity

data class TempoJsonConfig(
    var start: Long,
    var end: Long,
    var vtempo: Double = 1.0f.toDouble(),
    var pts: Long = 0,
    //需要跳过的总时长
    var mergeTotalDur: Long = 0,
    var rhythm_speed : Long = 1L,
    /**
     * 是否是起点时间
     */
    var tJstartPointTime : Boolean? = false
)
