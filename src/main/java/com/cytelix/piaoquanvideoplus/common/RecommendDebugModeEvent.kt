/*
 * Immutable event that carries a single debug flag.
 */
package com.cytelix.piaoquanvideoplus.common

data class RecommendDebugModeEvent(val debug: Boolean)
