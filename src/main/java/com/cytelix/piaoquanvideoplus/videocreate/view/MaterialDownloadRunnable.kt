/*
 * Posted by BaseVideoCreateView once a material's download URL arrives, and starts the download
 * keyed by that material.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader

internal class MaterialDownloadRunnable(
    private val clickItem: MediaItemEntity,
    private val downloadUrl: String
) : Runnable {
    override fun run() {
        // The cast holds because only MaterialMediaItem instances are posted here.
        MediaMaterialDownloader.startDownload(
            downloadUrl,
            (clickItem as MaterialMediaItem).materialKey
        )
    }
}
