package com.cytelix.piaoquanvideoplus.common

/**
 * The ext params of a player event report: the event's type code.
 */
data class BusinessTypeExtParams(val type: Int = 0)
