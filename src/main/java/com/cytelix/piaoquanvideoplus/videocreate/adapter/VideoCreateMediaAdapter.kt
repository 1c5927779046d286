/*
 * Shows a grid of media materials, each with a cover, a type, a video duration, a pick number and
 * a download mark. The pick number comes from MediaSelectionSpec and the download state from
 * MediaMaterialDownloader, and both are read on every bind, so partial binds refresh just these
 * two. As a download listener, the adapter posts each event to the main thread, finds the matching
 * material by key and rebinds that row's state.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice

const val PAY_LOAD_SELECT_CHANGE = 1
const val VIDEO_CREATE_MEDIA_TYPE_ALBUM = 1
const val VIDEO_CREATE_MEDIA_TYPE_NET = 2
const val VIDEO_CREATE_MEDIA_TYPE_FAVORITE = 3

/**
 * Grid of album / net / favourite materials to pick for a part. The count shows the pick number
 * from MediaSelectionSpec; net materials show their download state.
 */
class VideoCreateMediaAdapter(context: Context, data: MutableList<MediaItemEntity>) :
    BaseQuickAdapter<MediaItemEntity, BaseViewHolder>(R.layout.layout_item_video_create_media, data),
    LoadMoreModule, MediaMaterialDownloader.DownloadTaskListener {

    private var mFromScene: Int = VIDEO_CREATE_MEDIA_TYPE_ALBUM

    /**
     * Download events are posted through this handler so the lookup and notifyItemChanged run on
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setFromScene(fromScene: Int) {
        mFromScene = fromScene
    }

    override fun convert(holder: BaseViewHolder, item: MediaItemEntity) {
        Glide.with(context).load(item.coverPath).into(holder.getView<ImageView>(R.id.video_create_media_image))
        holder.setText(R.id.video_create_media_type, item.getTypeDesc())
        // Only videos show a duration; other items get empty text, so a recycled cell never keeps
        // an old duration.
        holder.setText(R.id.video_create_media_duration, if (item.isVideo()) Voice.formatVoiceDuration(item.duration.toInt()) else "")
        bindSelectState(holder, item)
    }

    /**
     * Any payload, not just PAY_LOAD_SELECT_CHANGE, rebinds only the selection and download state.
     */
    override fun convert(holder: BaseViewHolder, item: MediaItemEntity, payloads: List<Any>) {
        bindSelectState(holder, item)
    }

    private fun bindSelectState(holder: BaseViewHolder, item: MediaItemEntity) {
        val num = MediaSelectionSpec.checkedNumOf(item)
        // A number of 0 or less means the item is not picked, which blanks the text and unselects
        // the container. For example, the third pick shows "3".
        holder.setText(R.id.video_create_media_count, if (num > 0) num.toString() else "")
        holder.getView<View>(R.id.video_create_media_count_container).isSelected = num > 0
        // Items that are not materials are never shown as downloading.
        val downloading = item is MaterialMediaItem && MediaMaterialDownloader.isDownloading(item.materialKey)
        holder.setGone(R.id.video_create_media_downloading, !downloading)
    }

    override fun onDownloadEvent(downloadPayload: MediaMaterialDownloader.DownloadPayload) {
        mainHandler.post {
            val index = data.indexOfFirst { it is MaterialMediaItem && it.materialKey == downloadPayload.downloadKey }
            // The data index is offset by headerLayoutCount to give the adapter position. An
            // unknown key means the item is not in this list, and the event is ignored.
            if (index >= 0) notifyItemChanged(headerLayoutCount + index, PAY_LOAD_SELECT_CHANGE)
        }
    }
}
