/*
 * Interface for an editing player. Sources are kept per SourceType as lists of MediaClipItem, with
 * tempo configs alongside. They are changed through the track, image, music, skip and tempo
 * methods, while start, pause, resume, stop, release and seekTo drive playback. updateTrack,
 * updateImages, addTrack, addTempoConfig, onDestory and setPlayerListener have empty default
 * bodies, so an implementation may leave them out.
 */
package com.cytelix.core.player

import com.cytelix.core.entity.TempoJsonConfig
import com.cytelix.core.player.task.MediaClipItem

interface IEditPlayer {

    fun getDataSource(): java.util.HashMap<SourceType, ArrayList<MediaClipItem>>?
    fun setDataSource(source: java.util.HashMap<SourceType, ArrayList<MediaClipItem>>?)
    fun getTempoConfig(): ArrayList<TempoJsonConfig>

    fun updateTrack(media: SourceType, mediaClipItem: MediaClipItem) {

    }
    fun drawType(type: Int, mergeTotalDuration: Long?)
    fun updateImages(media: SourceType, mediaClipItem: List<MediaClipItem>) {

    }
    fun addTrack(media: SourceType, mediaClipItem: MediaClipItem) {

    }
    fun updateMusic(media: SourceType, mediaClipItem: MediaClipItem)
    fun updateMusic(media: SourceType, mediaClipItem: ArrayList<MediaClipItem>)
    fun addSkipConfig(media: SourceType, mediaClipItem: ArrayList<MediaClipItem>)
    fun addTempoConfig(ret: ArrayList<TempoJsonConfig>?) {
    }
    fun adjustPlayerSize(mScreenWidth: Int, mScreenHeight: Int, widthHeightRatio: Float)
    fun start()
    fun pause()
    fun resume()
    fun stop()
    fun release()
    fun onDestory() {
    }
    fun seekTo(time: Long)
    fun setPlayerListener(listener: IPlayerListener) {

    }

}
