/*
 * Groups MaterialMediaItem entries into three separate lists: images, videos and GIFs.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem

data class MediaSearchResult(
    val imageResult: List<MaterialMediaItem>,
    val videoResult: List<MaterialMediaItem>,
    val gifResult: List<MaterialMediaItem>,
)
