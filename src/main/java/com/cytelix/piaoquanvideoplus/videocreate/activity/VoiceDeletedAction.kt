/*
 * No-argument callback that only uploads the draft info.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo

internal object VoiceDeletedAction : () -> Unit {
    override fun invoke() {
        uploadDraftInfo()
    }

}
