/*
 * Describes the device by brand, model and system, with platform defaulting to "android".
 */
package com.cytelix.module.http.bean

data class MachineInfo(
    val brand: String? = "",
    val model: String? = "",
    val system: String? = "",
    val platform: String = "android"
)
