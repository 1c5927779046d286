package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.module.http.http.RxManager

/**
 * Each call builds a new RxManager, so callers never share one.
 */
object VideoCreateCaseActivityRxManagerFactory : () -> RxManager {
    override fun invoke(): RxManager {
        return RxManager()
    }
}
