/*
 * Shared no-op callback for tips that need no button action.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

/**
 * 无按钮事件
 */
object CommonTipsEmptyCallback : () -> Unit {
    override fun invoke() {
    }
}
