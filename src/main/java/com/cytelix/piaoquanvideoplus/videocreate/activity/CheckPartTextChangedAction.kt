/*
 * No-argument callback whose only step is uploading the draft info.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo

internal object CheckPartTextChangedAction : () -> Unit{
    override fun invoke() {
        uploadDraftInfo()
    }
}
