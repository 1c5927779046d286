/*
 * Declares downloads of vision and audio track materials and a general download by material id,
 * type and URL into a given directory. Each download returns a String and may throw IOException,
 * and cancel stops the work.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

import com.cytelix.piaoquanvideoplus.videocreate.draft.AudioTrackMaterial
import com.cytelix.piaoquanvideoplus.videocreate.draft.VisionTrackMaterial
import java.io.IOException

interface IDraftDownloader {
    @Throws(IOException::class)
    fun startDownload(visionTrackMaterial: VisionTrackMaterial): String
    @Throws(IOException::class)
    fun startDownload(audioTrackMaterial: AudioTrackMaterial): String
    @Throws(IOException::class)
    fun commonDownload(
        ossMaterialId: Long?,
        materialType: String?,
        url: String?,
        downloadDir: String
    ): String
    fun cancel()
}
