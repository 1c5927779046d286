/*
 * Holds the upload type, draft id and optional error message for one upload.
 */
package com.cytelix.piaoquanvideoplus.videocreate.service

data class UploadEvent(
    var type: DraftHandleService.UploadType,
    var draftId: String = "",
    var errorMsg:String? = ""
)
