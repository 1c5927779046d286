/*
 * Contract for an edit player that takes clips as tracks, filters and music; each method returns
 * the player so calls can be chained.
 */
package com.cytelix.core.player

import com.cytelix.core.gles.filter.IFilter
import com.cytelix.core.player.task.MediaClipItem

interface IVideoEditPlayer {
    fun addTrack(
        mediaType: SourceType = SourceType.MEDIA,
        mediaClipItem: MediaClipItem,
    ): IVideoEditPlayer

    fun addFilter(filter: IFilter):IVideoEditPlayer

    fun addMusic(type:SourceType, clipItem: MediaClipItem):IVideoEditPlayer
}
