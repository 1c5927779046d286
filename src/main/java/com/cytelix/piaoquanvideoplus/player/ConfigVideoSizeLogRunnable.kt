/*
 * Logs the texture container's measured size next to the player size taken before resizing.
 * ConfigVideoSizeRunnable posts it to the container after changing layout params.
 */
package com.cytelix.piaoquanvideoplus.player

import com.cytelix.core.utils.LogUtils
import kotlin.jvm.internal.Ref

internal class ConfigVideoSizeLogRunnable : Runnable {

    private var outer: ConfigVideoSizeRunnable
    /**
     * Holds the control width from before resizing; it is only read here, when the log line is
     * built.
     */
    private var oldWidth: Ref.IntRef
    private var oldHeight: Ref.IntRef

    constructor(
        outer: ConfigVideoSizeRunnable,
        oldWidth: Ref.IntRef,
        oldHeight: Ref.IntRef
    ) {
        this.outer = outer
        this.oldWidth = oldWidth
        this.oldHeight = oldHeight
    }

    override fun run() {
        // 查看尺寸
        LogUtils.d(outer.player.TAG, "视频信息：" + " \n" +
                "mTextureViewContainer width=${outer.player.mTextureViewContainer.measuredWidth} height=${outer.player.mTextureViewContainer.measuredHeight}\n" +
                " oldW=${oldWidth.element} oldHeight=${oldHeight.element}"
        )
    }
}
