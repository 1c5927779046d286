/*
 * Wraps a success callback so the part's recorded data is cleared first and the callback runs
 * after.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.videocreate.CreatePart

class VideoCreateActivityUseVoiceAvailableCallback(
    private val createPart: CreatePart,
    private val success: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        createPart.clearAllRecordData()
        success.invoke()
    }
}
