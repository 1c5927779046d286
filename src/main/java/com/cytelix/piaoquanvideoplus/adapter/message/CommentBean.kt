/*
 * Holds one comment's id, author nickname and text, all nullable.
 */
package com.cytelix.piaoquanvideoplus.adapter.message

data class CommentBean(
    var iD: Int? = 0,
    var nickname: String? = null,
    var comment: String? = null
)
