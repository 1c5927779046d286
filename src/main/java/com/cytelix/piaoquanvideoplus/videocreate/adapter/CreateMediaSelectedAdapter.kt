/*
 * Binds selected media entities to thumbnail cells in a list that can be dragged through
 * ExpandDraggableModule. Each bind loads the cover with Glide and shows video or GIF badges. It
 * also sets a download indicator for type 2 items, a mask on the selected position, and a duration
 * label. The duration comes from the CreatePart when one is set, otherwise from the entity. The
 * scene value picks which label shows it.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.adapter.module.ExpandDraggableModule
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.draft.VideoCreateFromScene
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import com.cytelix.piaoquanvideoplus.videocreate.view.VoiceLoadingView
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class CreateMediaSelectedAdapter(data: List<MediaItemEntity>) :
    BaseMultiItemExpandAdapter<MediaItemEntity, BaseViewHolder>(data), DraggableModule {

    /**
     * This is the adapter position that gets the selection mask; -1 matches no position, so no
     * cell is masked until setSelectedPosition is called.
     */
    private var selectedPosition = -1
    /**
     * convert compares this scene value against 5 to switch the duration label layout; it defaults
     * to 2, the same as setFromScene's default.
     */
    private var mFromScene = 2

    private var currentCreatePart: CreatePart? = null

    /**
     * A payload of this type makes the payload convert refresh only the download indicator.
     */
    class DownloadStatusPayload

    init {
        // All three item types share one layout, but type 3 reaches the empty else branch in
        // convert, so its cell is left unbound.
        addItemType(1, R.layout.layout_item_video_create_media_select)
        addItemType(2, R.layout.layout_item_video_create_media_select)
        addItemType(3, R.layout.layout_item_video_create_media_select)
    }

    /**
     * Supplies the drag module that DraggableModule uses, replacing the default with
     * ExpandDraggableModule.
     */
    override fun addDraggableModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseDraggableModule {
        val dragModule = ExpandDraggableModule(baseQuickAdapter)

        return dragModule
    }

    fun setCurrentCreatePart(createPart: CreatePart) {
        currentCreatePart = createPart
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * This is the partial rebind path: payloads of other types are ignored, and
     * DownloadStatusPayload refreshes the progress container without reloading the image or
     * duration.
     */
    override fun convert(helper: BaseViewHolder, item: MediaItemEntity, payloads: List<Any>) {
        super.convert(helper, item, payloads)
        Log.e("payload", "DownloadStatusPayload")
        payloads.forEach {
            when (it) {
                is DownloadStatusPayload -> {
                    setDownloadStatus(helper, item)
                }
            }

        }
    }

    override fun convert(helper: BaseViewHolder, item: MediaItemEntity) {
        // The holder's adapter position is compared with selectedPosition to decide whether the
        // mask shows.
        val position = helper.adapterPosition

        when (item.itemType) {
            1, 2 -> {
                setImage(item.coverPath, helper, if (item.scaleType == OpenGLUtils.ScaleType.CENTER_INSIDE) {
                    ImageView.ScaleType.CENTER_INSIDE
                } else {
                    ImageView.ScaleType.CENTER_CROP
                })

                val isVideo = item.isVideo()
                val isGif = item.isGif()
                helper.setGone(R.id.video_create_media_select_play, !isVideo)
                helper.setGone(R.id.video_create_media_select_gif, !isGif)

                setDownloadStatus(helper, item)

                helper.setGone(R.id.video_create_media_select_mask, position != selectedPosition)
                // Scene 5 hides the plain duration text and both badges and writes the duration
                // into the card label instead.
                if (mFromScene == 5) {
                    helper.setGone(R.id.video_create_media_select_duration, true)
                    helper.setGone(R.id.card_select_duration, false)
                    helper.setGone(R.id.video_create_media_select_play, true)
                    helper.setGone(R.id.video_create_media_select_gif, true)
                    setDuration(helper.getView(R.id.card_select_duration), item)
                } else {
                    setDuration(helper.getView(R.id.video_create_media_select_duration), item)
                }
            }
            else -> {

            }
        }
    }

    private fun setDownloadStatus(helper: BaseViewHolder, item: MediaItemEntity) {
         // Only type 2 items can show progress: a blank path shows the container and starts the
         // loading animation, and any other type hides it.
         if (item.itemType == 2) {
            val noDownload = item.path.isBlank()
            helper.setGone(com.bytesflow.musicvideoplus.duoshan.R.id.progress_container, !noDownload)
            if (noDownload) {
                val voiceLoadingView = helper.getView<VoiceLoadingView>(com.bytesflow.musicvideoplus.duoshan.R.id.download_loading_view)
                voiceLoadingView.startLoading()
            }
        } else {
            helper.setGone(com.bytesflow.musicvideoplus.duoshan.R.id.progress_container, true)
        }
    }

    private fun setDuration(countView: TextView, item: MediaItemEntity) {

        val createPart = currentCreatePart
        if (createPart != null) {
            // 通过 part 刷新时长
            // 真实的时长
            val realDuration = CreateUtil.getMediaRealDuration(createPart, item)
            Log.e("duration", "media : $realDuration")
            // A positive duration is raised to at least 1000 before formatting, so 400 is shown as
            // 1000 would be; zero or a negative value gives an empty label.
            val str = if (realDuration > 0) {
                Voice.formatVoiceDuration(Math.max(realDuration, 1000)).toString()
            } else {
                ""
            }
            countView.text = str
        } else {
            var duration = item.duration

            // A stored duration of 0 falls back to getMediaDuration; if that result is still not
            // positive, the label reads 00:00.
            if (duration == 0L) {
                duration = item.getMediaDuration(false, true).toLong()
            }

            countView.text = if (duration > 0L) {
                CommonUtil.stringForTime(duration.toInt()).toString()
            } else {
                "00:00"
            }
        }
    }

    // 设置图片
    private fun setImage(imageUrl: String?, helper: BaseViewHolder, scaleType: ImageView.ScaleType) {
        val settingImage: ImageView = helper.getView(R.id.video_create_media_select_image)

        settingImage.scaleType = scaleType
        // The scale type is set on the view before Glide loads, and the RESULT disk strategy
        // caches the transformed bitmap.
        Glide.with(context).load(imageUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).into(settingImage)
    }

    /**
     * convert reads the stored scene, so a change takes effect on the next bind, not on cells
     * already shown.
     */
    fun setFromScene(@VideoCreateFromScene fromScene: Int = 2) {
        this.mFromScene = fromScene
    }

}
