/*
 * Runnable that toasts a merge-failure retry message followed by the given error text.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import com.cytelix.piaoquanvideoplus.util.ToastUtil

class ShowMergeErrorRunnable(private val error: String) : Runnable {
    override fun run() {
        ToastUtil.showToast("合成失败，请重试\n$error")
    }
}
