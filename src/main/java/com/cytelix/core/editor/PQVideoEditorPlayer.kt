/*
 * Wraps an IEditPlayer view in a player facade. Builder collects clip lists by SourceType, and
 * into() gives that map and a listener to the view, then returns a player bound to it. Every
 * player method then forwards to the view. The public constructor leaves the view null, and then
 * each call does nothing because it goes through a null-safe call.
 */
package com.cytelix.core.editor

import com.cytelix.core.entity.TempoJsonConfig
import com.cytelix.core.gles.filter.IFilter
import com.cytelix.core.player.IEditPlayer
import com.cytelix.core.player.IPlayerListener
import com.cytelix.core.player.IVideoEditPlayer
import com.cytelix.core.player.SourceType
import com.cytelix.core.player.task.MediaClipItem

class PQVideoEditorPlayer {

    private var playerView: IEditPlayer? = null

    /**
     * 调整播放器视图比例
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @param widthHeightRatio 宽高比
     */
    fun adjustPlayerSize(maxWidth: Int, maxHeight: Int, widthHeightRatio: Float) {
        playerView?.adjustPlayerSize(maxWidth, maxHeight, widthHeightRatio)
    }

    fun start() {
        playerView?.start()
    }

    fun stop() {
        playerView?.stop()
    }

    /**
     * This is read from the view on each access, and is null when no view is bound.
     */
    val editSource: HashMap<SourceType, ArrayList<MediaClipItem>>?
        get() = playerView?.getDataSource()

    val tempoConfig get() = playerView?.getTempoConfig()

    fun release() {
        playerView?.release()
    }

    fun pause() {
        playerView?.pause()
    }

    fun onDestory() {
        playerView?.onDestory()
    }

    fun resume() {
        playerView?.resume()
    }

    fun addTempoConfig(ret: ArrayList<TempoJsonConfig>?) {
        playerView?.addTempoConfig(ret)
    }

    fun addSkipConfig(skips: SourceType, mediaClipItem: ArrayList<MediaClipItem>) {
        playerView?.addSkipConfig(skips, mediaClipItem)
    }

    /**
     * @param type : 0 原始绘制，1 裁切绘制 ，2 模糊背景绘制
     */
    fun drawType(type: Int, mergeTotalDuration: Long?) {
        playerView?.drawType(type, mergeTotalDuration)
    }

    fun updateTrack(media: SourceType, mediaClipItem: MediaClipItem) {
        playerView?.updateTrack(media, mediaClipItem)
    }

    fun addTrack(media: SourceType, mediaClipItem: MediaClipItem) {
        playerView?.addTrack(media, mediaClipItem)
    }

    /**
     * One overload takes a whole list of music clips and the other takes a single clip; both go
     * straight to the view.
     */
    fun updateMusic(media: SourceType, mediaClipItem: ArrayList<MediaClipItem>) {
        playerView?.updateMusic(media, mediaClipItem)
    }

    fun updateMusic(media: SourceType, mediaClipItem: MediaClipItem) {
        playerView?.updateMusic(media, mediaClipItem)
    }

    fun updateImages(media: SourceType, mediaClipItem: List<MediaClipItem>) {
        playerView?.updateImages(media, mediaClipItem)
    }


    class Builder : IVideoEditPlayer {

        /**
         * Clips are kept per track type in the order they were added.
         */
        var sources = HashMap<SourceType, ArrayList<MediaClipItem>>()

        /**
         * A clip with a null or blank path is dropped without error. The Builder is returned
         * either way, so calls can be chained.
         */
        override fun addTrack(mediaType: SourceType, mediaClipItem: MediaClipItem): Builder {
            mediaClipItem.path?.let {
                if (it.isNotBlank()) {
                    appendSource(mediaType, mediaClipItem)
                }
            }
            return this
        }

        override fun addFilter(filter: IFilter): Builder {
            return this
        }

        /**
         * Unlike addTrack, this adds the clip with no path check.
         */
        override fun addMusic(type: SourceType, clipItem: MediaClipItem): Builder {
            appendSource(type, clipItem)
            return this
        }

        private fun appendSource(type: SourceType, clipItem: MediaClipItem): Builder {
            // The list is created the first time a type is used, so two clips of one type land in
            // a single list in call order.
            if (sources.containsKey(type)) {
                sources[type]?.add(clipItem)
            } else {
                sources[type] = arrayListOf<MediaClipItem>().apply {
                    add(clipItem)
                }
            }
            return this
        }


        /**
         * The view gets its sources and listener before the player holds it. Each into() call
         * makes a new player that is handed the same sources map.
         */
        fun into(
            glSurfaceView: IEditPlayer,
            listener: IPlayerListener
        ): PQVideoEditorPlayer {
            val player = PQVideoEditorPlayer()
            glSurfaceView.setDataSource(sources)
            glSurfaceView.setPlayerListener(listener)
            player.playerView = glSurfaceView
            return player
        }

    }

}
