/*
 * Removes each media item whose file no longer exists from every part, then runs the supplied
 * callback. After that it posts one update event for an invalid item, if any was found, and
 * uploads the draft info, so the callback always runs before the event and the upload.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.common.SelectedMediaUpdateEvent
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo
import java.io.File
import org.greenrobot.eventbus.EventBus

/*
    检查并清理已失效的素材
 */
internal class CheckFileAvailableAction(
    val allParts: List<CreatePart>?,
    val function: () -> Unit
) : () -> Unit{
    override fun invoke() {
        var meetinvalidMaterial:MediaItemEntity? = null
        allParts?.forEach {createPart ->
            val invalidList  = createPart.mediaItemEntities.filter {  !File(it.path).exists() }
            if(invalidList.isNotEmpty()){
                // Only one item is reported: the first invalid one of the last part that had any,
                // since later parts overwrite earlier ones.
                meetinvalidMaterial = invalidList[0]
            }
            createPart?.mediaItemEntities?.removeAll(invalidList)
        }
        function()
        if(meetinvalidMaterial != null){
            EventBus.getDefault().post(SelectedMediaUpdateEvent(meetinvalidMaterial!!))
        }
        uploadDraftInfo()
    }
}
