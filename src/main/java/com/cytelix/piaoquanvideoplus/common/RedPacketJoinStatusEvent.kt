/*
 * Immutable event that carries a single isUnJoinUser flag.
 */
package com.cytelix.piaoquanvideoplus.common

data class RedPacketJoinStatusEvent(val isUnJoinUser: Boolean)
