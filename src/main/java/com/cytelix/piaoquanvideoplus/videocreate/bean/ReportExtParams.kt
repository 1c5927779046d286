/*
 * An immutable value holding a draft ID and three project IDs, each empty by default.
 */
package com.cytelix.piaoquanvideoplus.videocreate.bean

data class ReportExtParams(
        val draftId:String = "",
        val projectId: String = "",
        val parentProjectId:String = "",
        val rootProjectId:String = ""
)
