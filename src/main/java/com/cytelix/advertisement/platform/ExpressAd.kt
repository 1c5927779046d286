/*
 * Wraps one ready ad view with its channel tag and release hook.
 */
package com.cytelix.advertisement.platform

import android.view.View

abstract class ExpressAd(private val channelType: String) {
    fun getAdType() = channelType

    abstract fun getView(): View?

    abstract fun destroy()
}
