package com.cytelix.piaoquanvideoplus.activity.fragment.main

import com.cytelix.module.http.http.RxManager

/**
 * Creates the RxManager used for UGC rewards on the mine page.
 */
internal object MineUgcRewardManagerProvider : () -> RxManager {
    /**
     * Every call builds a new RxManager and caches nothing, so each caller owns its instance.
     */
    override fun invoke(): RxManager = RxManager()
}
