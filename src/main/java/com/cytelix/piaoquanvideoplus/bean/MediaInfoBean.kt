/*
 * Groups four required integers: rotate, width, height and status, with data-class equality.
 */
package com.cytelix.piaoquanvideoplus.bean

data class MediaInfoBean(
    val rotate: Int,
    val width: Int,
    val height: Int,
    val status: Int
)
