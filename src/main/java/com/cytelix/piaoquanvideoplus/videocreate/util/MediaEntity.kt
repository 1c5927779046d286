/*
 * Classifies list items as image, GIF, video or undefined, and reads a video file's rotation,
 * width and height. getMediaType picks the bean class from the item's itemType and then asks that
 * bean what kind of media it is. getVideoSize opens the path with MediaMetadataRetriever and
 * parses each metadata string as an integer.
 */
package com.cytelix.piaoquanvideoplus.videocreate.util

import android.media.MediaMetadataRetriever

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem

object MediaEntity{
    const val MEDIA_UNDEFINED = 0
    const val MEDIA_IMAGE =1
    const val MEDIA_GIF = 2
    const val MEDIA_VIDEO = 3

    /**
     * itemType 1 is cast to AlbumMediaItem and 2 to MaterialMediaItem, so an item whose type code
     * does not match its class throws ClassCastException. The checks run image, GIF, video in that
     * order, and the first one that matches wins.
     */
    fun getMediaType(item:MultiItemEntity):Int{
        return when(item.itemType){
            1->{
                val mediaItem = item as AlbumMediaItem
                if (mediaItem.isImage()){
                    MEDIA_IMAGE
                }else if (mediaItem.isGif()){
                    MEDIA_GIF
                }else if (mediaItem.isVideo()){
                    MEDIA_VIDEO
                }else{
                    MEDIA_UNDEFINED
                }
            }
            2->{
                val mediaItem = item as MaterialMediaItem
                if (mediaItem.isImage()){
                    MEDIA_IMAGE
                }else if (mediaItem.isGif()){
                    MEDIA_GIF
                }else if (mediaItem.isVideo()){
                    MEDIA_VIDEO
                }else{
                    MEDIA_UNDEFINED
                }
            }
            else-> MEDIA_UNDEFINED
        }
    }

    fun getVideoSize(videoPath:String){
        val retriever = MediaMetadataRetriever()
        // setDataSource must succeed before any extractMetadata call, because the reads below come
        // from this source.
        retriever.setDataSource(videoPath)

        // extractMetadata returns null for a key the file lacks (an audio file has no rotation or
        // size), which is read as 0.
        val angle = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ?: "0")
        // parseInt throws NumberFormatException if a present value is not a plain integer.
        val width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: "0")

        val height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: "0")
    }

}
