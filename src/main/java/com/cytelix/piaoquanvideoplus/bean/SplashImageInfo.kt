/*
 * Describes a splash picture by id and URL, with its effect start and end times.
 */
package com.cytelix.piaoquanvideoplus.bean

data class SplashImageInfo(
        val id: Int,
        val effectStartTime: Long,
        val pictureUrl: String,
        val effectEndTime: Long
)
