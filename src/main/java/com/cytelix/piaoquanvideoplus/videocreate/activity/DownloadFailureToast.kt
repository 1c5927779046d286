/*
 * Shows a toast telling the user a resource download failed and to retry.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.util.ToastUtil

object DownloadFailureToast : Runnable {
    override fun run() {
        ToastUtil.showToast("资源下载失败，请重试")
    }
}
