/*
 * Turns one album item into a single selected part that replaces the draft parts, and selects it.
 * It then posts FirstFrameRunnable to the preview player before uploading the draft info.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaPreViewPlayer
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreatePartView

internal class UploadVideoItemRunnable(val activity: VideoCreateActivity, val uploadVideoItem: Item) :
    Runnable {
    override fun run() {
        val albumItem = AlbumMediaItem.fromItem(uploadVideoItem)
        val part = CreatePart().apply {
            selected = true
            mediaItemEntities.add(albumItem)
        }
        activity.findViewById<VideoCreatePartView>(R.id.video_create_part_view)
            .setDraftParts(arrayListOf(part))
        activity.onItemSelected(part)
        // Posting queues the first-frame step to run later on the UI thread instead of inline,
        // after the part has been set and selected.
        activity.findViewById<MediaPreViewPlayer>(R.id.media_preview_player)
            .post(FirstFrameRunnable(this))
        uploadDraftInfo()
    }
}
