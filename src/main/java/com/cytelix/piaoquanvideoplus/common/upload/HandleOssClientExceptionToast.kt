/*
 * An object invoked as a function that shows a toast asking users to check the network and turn
 * off any proxy.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.cytelix.piaoquanvideoplus.util.ToastUtil

internal object HandleOssClientExceptionToast : () -> Unit {
    override fun invoke() {
        ToastUtil.showToast("请检查网络，关闭网络代理！")
    }
}
