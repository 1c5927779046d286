/*
 * Returns a new RxManager on each call, so no instance is shared between calls.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.cytelix.module.http.http.RxManager

internal object UploadRxManagerProvider : () -> RxManager {
    override fun invoke(): RxManager = RxManager()
}
