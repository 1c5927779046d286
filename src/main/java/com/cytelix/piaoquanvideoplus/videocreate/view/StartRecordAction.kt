/*
 * Start-record step: registers audio focus on the record view, then passes a StartRecordWaveAction
 * holding this action to ThreadUtils.runMainThread.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import com.cytelix.piaoquanvideoplus.util.ThreadUtils

internal class StartRecordAction(val view: VideoCreateVoiceRecordView) : () -> Unit {

    override fun invoke() {
        view.registerAudioFocus()
        ThreadUtils.runMainThread(StartRecordWaveAction(this))
    }
}
