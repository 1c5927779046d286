/*
 * Holds one comment's text as a single non-null string.
 */
package com.cytelix.piaoquanvideoplus.bean.message

data class RelCommentData(
    val commentContent: String
)
