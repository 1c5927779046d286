package com.cytelix.piaoquanvideoplus.common

/**
 * The ext data of a simple event report: its business type.
 */
data class BusinessType(var businessType: String = "")
