/*
 * Keeps a dialog title and content and, when invoked, runs the supplied confirm callback.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

/**
 * 确认后回调
 */
class ConfirmDialogAction(
    val title: String,
    val content: String,
    val confirmCallBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        confirmCallBack.invoke()
    }
}
