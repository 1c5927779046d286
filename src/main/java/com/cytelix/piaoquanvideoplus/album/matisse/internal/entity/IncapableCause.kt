/*
 * Carries the reason an item can't be picked. handleCause turns a null cause into a no-op, so
 * callers can pass a filter's result straight in without checking it first.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.entity

import android.content.Context
import com.cytelix.piaoquanvideoplus.util.ToastUtil

/**
 * Why an item can't be picked; the picker shows the message as a toast.
 */
class IncapableCause(val form: Int, val message: String) {

    companion object {
        @JvmStatic
        fun handleCause(context: Context, cause: IncapableCause?) {
            cause?.let { ToastUtil.showToast(it.message) }
        }
    }
}
