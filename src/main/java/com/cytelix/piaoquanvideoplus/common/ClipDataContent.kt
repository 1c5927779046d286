/*
 * Holds one clipboard section, its compression flag and optional content.
 */
package com.cytelix.piaoquanvideoplus.common

data class ClipDataContent(val isEncoded: Int = 0, val cutBoardInfo: String? = null, val content: Any? = null)
