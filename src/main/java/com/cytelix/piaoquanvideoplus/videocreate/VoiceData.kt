/*
 * Describes one selectable voice; only name and azureStyleConfig lack defaults and must be passed.
 */
package com.cytelix.piaoquanvideoplus.videocreate

data class VoiceData(
    val name: String,
    val avatarUrl: String="",
    val cateId: String="" ,
    val channel: String ="",
    val voice: String="",
    val qualityFlag: Int=0,
    val gender: Int=1,
    val azureStyleConfig: String,
    val defaultVoiceFile: String=""
)
