/*
 * Binds each part of a creation as a thumbnail showing a media cover, voice or text marker, and
 * duration, with a mask over the row at selectedPosition.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice

class PreviewAllPartAdapter(layoutResId: Int, data: MutableList<CreatePart>?) :
    BaseQuickAdapter<CreatePart, BaseViewHolder>(layoutResId, data) {

    /**
     * Compared with each row's adapter position during bind, so rows already bound keep their mask
     * until they are rebound.
     */
    var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: CreatePart) {

        holder.setGone(R.id.preview_all_part_selected_mask_view, holder.adapterPosition != selectedPosition)

        // All three covers are hidden first, then at most one is shown: media if the part has any,
        // else voice if voiceSource is nonzero, else text if originalText is not blank.
        holder.setGone(R.id.preview_all_part_cover_image_voice, true)
        holder.setGone(R.id.preview_all_part_cover_image_media, true)
        holder.setGone(R.id.preview_all_part_cover_image_text, true)

        if (item.mediaItemEntities.isNotEmpty()) {
            holder.setGone(R.id.preview_all_part_cover_image_media, false)
            val mediaItemEntity = item.mediaItemEntities[0]
            Glide
                .with(context)
                .load(mediaItemEntity.coverPath)
                .asBitmap()
                .into(holder.getView<ImageView>(R.id.preview_all_part_cover_image_media))
        } else if (item.voiceSource != 0) {
            holder.setGone(R.id.preview_all_part_cover_image_voice, false)
        } else if (!item.originalText.isNullOrBlank()) {
            holder.setGone(R.id.preview_all_part_cover_image_text, false)
        }

        val partDuration = CreateUtil.calculatePartDuration(item)
        // A result of -1 from calculatePartDuration shows a calculating label and an empty part
        // shows 0. Otherwise, values below 1000 are raised to 1000, so 400 displays as 1000.
        if (partDuration == -1) {
            holder.setText(R.id.preview_all_part_duration_text, "计算中")
        } else if (item.isEmpty()) {
            holder.setText(R.id.preview_all_part_duration_text, Voice.formatVoiceDuration(0))
        } else {
            holder.setText(R.id.preview_all_part_duration_text, Voice.formatVoiceDuration(partDuration.coerceAtLeast(1000)))
        }
    }

}
