/*
 * Mutable description of one image item, defaulting to type IMAGE with zero size.
 */
package com.cytelix.core.player

data class ImageData(
    var mediaType: MediaType = MediaType.IMAGE,
    var path: String? = null,
    var width: Int? = 0,
    var height: Int? = 0,
)
