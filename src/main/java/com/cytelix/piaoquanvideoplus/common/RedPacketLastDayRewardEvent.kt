/*
 * Immutable event that carries one integer amount.
 */
package com.cytelix.piaoquanvideoplus.common

data class RedPacketLastDayRewardEvent(val amount: Int)
