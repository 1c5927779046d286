/*
 * An event that carries one media item whose selection has changed.
 */
package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity

data class SelectedMediaUpdateEvent(val mediaItemEntity: MediaItemEntity)
