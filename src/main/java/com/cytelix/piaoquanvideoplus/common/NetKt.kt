/*
 * Shows a toast through ToastUtil, using the default message when no text is passed.
 */
@file:JvmName("NetKt")

package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.util.ToastUtil

fun NotNetToast(msg: String = "没有网络连接") {
    ToastUtil.showXMToast(msg)
}
