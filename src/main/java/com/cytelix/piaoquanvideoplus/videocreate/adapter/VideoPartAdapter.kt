/*
 * Binds the parts of a video being created into a list, using one layout for part items and one
 * for the add item. A full bind sets the selection mask, duration text, cover and operation icon
 * for a part. A partial bind with an Int payload redraws only the duration or only the cover. The
 * top-status flag changes how every part is drawn, so it must be set before the list binds.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.MediaChangeAdapterObservableImp
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice

/**
 * Item type for a CreatePart row; convert casts to CreatePart only for this type.
 */
const val ITEM_TYPE_CREATE_PART = 1

const val ITEM_TYPE_CREATE_ADD = 2

/**
 * Payload codes read by the payload convert; any other payload value is ignored.
 */
const val PAYLOAD_UPDATE_PART_DURATION = 1
const val PAYLOAD_UPDATE_PART_COVER = 2

/**
 * Add items get a layout from init, but neither convert branch binds anything for them.
 */
class VideoPartAdapter(data: MutableList<MultiItemEntity>?) :
    MediaChangeAdapterObservableImp<DispatchDraftHandleMessage, MultiItemEntity, BaseViewHolder>(data) {

    init {
        addItemType(ITEM_TYPE_CREATE_PART, R.layout.layout_item_video_create_part)
        addItemType(ITEM_TYPE_CREATE_ADD, R.layout.layout_item_video_create_part_add)
    }

    /**
     * When true, the duration text is hidden, the operation icon is always shown, and that icon
     * becomes the play image instead of the settings image.
     */
    private var isTopStatus = false
    fun setTopStatus(status: Boolean) {
        this.isTopStatus = status
    }

    /**
     * Partial rebind: each Int payload equal to a known code triggers only its matching setter. A
     * list holding both codes updates both views, and other payloads do nothing here.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity, position: Int, payloads: MutableList<Any>) {
        super.convert(helper, item, position, payloads)
        when (item.itemType) {
            ITEM_TYPE_CREATE_PART -> {
                item as CreatePart
                payloads.forEach {
                    if (it is Int) {
                        if (it == PAYLOAD_UPDATE_PART_DURATION) {
                            setPartDuration(helper, item)
                        } else if (it == PAYLOAD_UPDATE_PART_COVER) {
                            setPartCover(helper, item)
                        }
                    }
                }
            }
        }

    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            ITEM_TYPE_CREATE_PART -> {
                item as CreatePart
                // The mask and the indicator are shown only for the selected part.
                holder.setGone(R.id.part_selected_mask_view, !item.selected)
                holder.setGone(R.id.part_selected_indicator_view, !item.selected)

                holder.setGone(R.id.part_duration_text, isTopStatus)
                setPartDuration(holder, item)
                setPartCover(holder, item)

                // The operation icon is shown when the adapter holds more than two items or in top
                // status. For example, two items and no top status hide it.
                holder.setGone(R.id.part_operation_image, when {
                    data.size > 2 -> {
                        false
                    }
                    isTopStatus -> {
                        false
                    }
                    else -> {
                        true
                    }
                })
                holder.setImageResource(R.id.part_operation_image, when {
                    isTopStatus -> {
                        R.mipmap.play_progress_play
                    }
                    else -> {
                        R.mipmap.part_setting_icon
                    }
                })
            }
        }
    }

    /**
     * All three cover views are hidden first, so a recycled holder never keeps a cover from an
     * earlier part. Then at most one is shown, with media first, then voice, then text. A part
     * with none of these shows no cover.
     */
    private fun setPartCover(holder: BaseViewHolder, item: CreatePart) {
        holder.setGone(R.id.part_cover_image_voice, true)
        holder.setGone(R.id.part_cover_image_media, true)
        holder.setGone(R.id.part_cover_image_text, true)

        when {
            item.mediaItemEntities.isNotEmpty() -> {
                holder.setGone(R.id.part_cover_image_media, false)

                // Only the first media entity supplies the cover image and its scale mode.
                val mediaItemEntity = item.mediaItemEntities[0]
                val partCoverMedia = holder.getView<ImageView>(R.id.part_cover_image_media)
                // CENTER_INSIDE from the render settings maps to the same ImageView mode; every
                // other render scale type falls back to CENTER_CROP.
                partCoverMedia.scaleType =
                    if (mediaItemEntity.scaleType == OpenGLUtils.ScaleType.CENTER_INSIDE) {
                        ImageView.ScaleType.CENTER_INSIDE
                    } else {
                        ImageView.ScaleType.CENTER_CROP
                    }

                Glide
                    .with(context)
                    .load(mediaItemEntity.coverPath)
                    .asBitmap()
                    .into(partCoverMedia)
            }
            item.voiceSource != 0 -> {
                holder.setGone(R.id.part_cover_image_voice, false)
            }
            item.originalText.isNotBlank() -> {
                holder.setGone(R.id.part_cover_image_text, false)
            }
        }
    }

    /**
     * A computed duration of -1 shows a placeholder text. An empty part shows zero. Any other part
     * shows at least 1000, so a computed 400 is displayed as 1000.
     */
    private fun setPartDuration(holder: BaseViewHolder, item: CreatePart) {
        val partDuration: Int = CreateUtil.calculatePartDuration(item)
        if (partDuration == -1) {
            holder.setText(R.id.part_duration_text, "准备中")
        } else {
            LogUtils.d("时长：", item.toString())
            if (item.isEmpty()) {
                holder.setText(R.id.part_duration_text, Voice.formatVoiceDuration(0))
            } else {
                holder.setText(R.id.part_duration_text, Voice.formatVoiceDuration(partDuration.coerceAtLeast(1000)))
            }
        }
    }
}
