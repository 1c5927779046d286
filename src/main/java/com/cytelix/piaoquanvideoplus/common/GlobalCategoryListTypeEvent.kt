/*
 * Carries a single page type as an immutable Int.
 */
package com.cytelix.piaoquanvideoplus.common

data class GlobalCategoryListTypeEvent(val pageType: Int)
