/*
 * Callbacks that hand over the loaded splash ad View, then report its show and close.
 */
package com.cytelix.advertisement.listener

import android.view.View

interface SplashAdListener {
    fun onSplashAdViewLoad(splashAdView: View)
    fun onShow()
    fun onClose()
}
