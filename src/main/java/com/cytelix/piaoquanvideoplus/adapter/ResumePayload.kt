/*
 * Immutable payload pairing an auto type with a trigger string.
 */
package com.cytelix.piaoquanvideoplus.adapter

data class ResumePayload(
        val autoType: Long = 0,
        val triggerType: String = ""
)
