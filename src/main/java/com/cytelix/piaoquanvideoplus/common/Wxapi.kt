/*
 * Keeps one WeChat API handle for the whole process, created and registered with the configured
 * app id on first access.
 */
package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.LazyThreadSafetyMode

/**
 * SYNCHRONIZED means that if several threads read this first, initWxApi still runs only once.
 */
val sWxApi: IWXAPI by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    initWxApi()
}

/**
 * Each direct call creates and registers a new handle, separate from sWxApi.
 */
fun initWxApi() : IWXAPI {
    val wxApi = WXAPIFactory.createWXAPI(App.get(), AppConstants.get().wxAppId, true)
    wxApi.registerApp(AppConstants.get().wxAppId)
    return wxApi
}
