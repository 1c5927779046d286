/*
 * Confirm action for deleting an invalid media item. It removes the item at the stored position
 * from the adapter's data and posts that removed item in an update event, then uploads the draft
 * info.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.common.SelectedMediaUpdateEvent
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo
import org.greenrobot.eventbus.EventBus

internal class SelectMediaItemDeleteAction(
    val listener: SelectMediaItemClickListener,
    val position: Int
) : () -> Unit {
    override fun invoke() {
        EventBus.getDefault().post(
            SelectedMediaUpdateEvent(
                listener.activity.mCreateMediaSelectedAdapter.data.removeAt(position)
            )
        )
        uploadDraftInfo()
    }

}
