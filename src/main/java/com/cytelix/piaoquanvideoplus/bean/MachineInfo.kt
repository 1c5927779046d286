/*
 * Holds nullable brand, model and system, blank by default; platform defaults to android.
 */
package com.cytelix.piaoquanvideoplus.bean

data class MachineInfo(
    val brand: String? = "",
    val model: String? = "",
    val system: String? = "",
    val platform: String = "android"
)
