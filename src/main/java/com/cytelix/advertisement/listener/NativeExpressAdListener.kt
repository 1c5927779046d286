/*
 * Callbacks for a native express ad becoming available, the cache running empty, or the ad
 * closing.
 */
package com.cytelix.advertisement.listener

interface NativeExpressAdListener {
    fun onNativeExpressAdAvailable()
    fun onCachedNativeExpressAdEmpty()
    fun onAdClosed()
}
