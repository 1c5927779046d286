/*
 * Immutable cover image record whose thumbnail path is typed Any.
 */
package com.cytelix.piaoquanvideoplus.bean

data class CoverImg(
    val coverImgPath: String,
    val height: Int,
    val thumbnailImagePath: Any,
    val width: Int
)
