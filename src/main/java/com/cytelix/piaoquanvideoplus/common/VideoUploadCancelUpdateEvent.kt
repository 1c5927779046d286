/*
 * Immutable event value that carries only the id of one upload.
 */
package com.cytelix.piaoquanvideoplus.common

data class VideoUploadCancelUpdateEvent(val uploadId: String)
