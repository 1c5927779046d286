/*
 * When invoked, shows a confirmation dialog about invalid materials in one CreatePart. On confirm,
 * it removes from the part every media item whose path is set but names no existing file. It then
 * posts the first removed item as a SelectedMediaUpdateEvent and calls uploadDraftInfo(), which
 * runs even when nothing was removed. Cancel does nothing.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import android.util.Log
import com.cytelix.piaoquanvideoplus.common.SelectedMediaUpdateEvent
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog
import org.greenrobot.eventbus.EventBus
import java.io.File

internal class PartFileCheckAction(player: MediaPreViewPlayer, createPart: CreatePart) :
    () -> Unit {
    private val player: MediaPreViewPlayer
    private val createPart: CreatePart

    init {
        this.player = player
        this.createPart = createPart
    }

    override fun invoke() {
        val commonTipsDialog = CommonTipsDialog(player.context)
        commonTipsDialog.setTitle("部分素材已失效")
        commonTipsDialog.setContent((("失效素材不删除，视频将无法预览。" + "\n") + "是否确定删除失效素材？"))
        commonTipsDialog.setConfirm("确认") {
            var firstInvalid: MediaItemEntity? = null
            // An empty path is never treated as invalid, because isNotEmpty is checked before
            // File.exists; for paths "/a" (missing) and "/b" (present), only "/a" is removed.
            val invailds: List<MediaItemEntity> = createPart.mediaItemEntities.filter {
                it.path.isNotEmpty() && !  File(it.path).exists()
            }
            if (invailds.isNotEmpty()) {
                firstInvalid = invailds.get(0)
                invailds.forEach {
                    Log.d(player.TAG, "Download visionTrackMaterial preview:$it")
                }
                // removeAll matches by equality, so every occurrence of an invalid entry leaves
                // the list.
                createPart.mediaItemEntities.removeAll(invailds)
            }
            if (firstInvalid != null) {
                EventBus.getDefault().post(SelectedMediaUpdateEvent(firstInvalid))
            }
            uploadDraftInfo()
        }
        commonTipsDialog.setCancel("取消") {
        }
        commonTipsDialog.show()
        commonTipsDialog.setCancelTextColor("#000000")
        commonTipsDialog.setConfirmTextColor("#000000")
    }
}
