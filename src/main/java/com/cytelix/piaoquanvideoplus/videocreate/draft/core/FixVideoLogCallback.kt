/*
 * Forwards each FFmpeg log message to debug logging under the startFixVideo tag, prefixed with
 * fixAlignVideo and the message level.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

import com.arthenica.mobileffmpeg.LogCallback
import com.arthenica.mobileffmpeg.LogMessage
import com.cytelix.core.utils.LogUtils

internal object FixVideoLogCallback : LogCallback {
    override fun apply(logMessage: LogMessage) {
        LogUtils.d("startFixVideo", "fixAlignVideo ${logMessage.level.name} ${logMessage.text}")
    }

}
