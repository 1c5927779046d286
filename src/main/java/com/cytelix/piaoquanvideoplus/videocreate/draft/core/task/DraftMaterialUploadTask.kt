/*
 * Supplies the upload fields for one media item, reading its MediaItemEntity each time a property
 * is accessed. GIF is tested before image, so a GIF yields file type 5 and "gif" even if it also
 * reports as an image. Anything that is neither GIF nor image is treated as video.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import java.io.IOException
import pl.droidsonroids.gif.GifDrawable

class DraftMaterialUploadTask(createApi: CreateApi, private val mediaItemEntity: MediaItemEntity) :
    DraftUploadTask(createApi) {

    override val localPath: String get() {
        return mediaItemEntity.path
    }

    override val fileType: Int get() {
        return if (mediaItemEntity.isGif()) 5 else if (mediaItemEntity.isImage()) 1 else 2
    }

    override val materialType: String get() {
        return if (mediaItemEntity.isGif()) "gif" else if (mediaItemEntity.isImage()) "image" else "video"
    }

    override val materialSource: Int get() {
        // Album items give 1; every other entity type gives 2.
        return if (mediaItemEntity is AlbumMediaItem) 1 else 2
    }

    override val duration: Long get() {
        // GIF duration comes from decoding the file and video duration from the entity, each
        // multiplied by 1000. Images give 0.
        return if (mediaItemEntity.isGif()) {
            Utils.getGifDuration(mediaItemEntity.path) * 1000L
        } else if (mediaItemEntity.isVideo()) {
            mediaItemEntity.duration * 1000
        } else 0
    }

    @get:Throws(IOException::class)
    override val frameNumber: Int get() {
        return if (mediaItemEntity.isGif()) {
            GifDrawable(mediaItemEntity.path).numberOfFrames
        } else 0
    }

    override val width: Int get() {
        return mediaItemEntity.width
    }

    override val height: Int get() {
        return mediaItemEntity.height
    }

}
