/*
 * Names a style, defaulting to general, with a mutable selected flag that starts false.
 */
package com.cytelix.piaoquanvideoplus.videocreate

data class MicroStyleConfig(
    val style: String = "general",
    var selected: Boolean = false,
    val name: String = "",
)
