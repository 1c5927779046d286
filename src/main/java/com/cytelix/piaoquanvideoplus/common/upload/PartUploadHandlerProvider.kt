/*
 * Creates a new upload handler bound to the main looper on every call.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import android.os.Looper

internal object PartUploadHandlerProvider : () -> PartUploadHandler {
    override fun invoke(): PartUploadHandler = PartUploadHandler(Looper.getMainLooper())
}
