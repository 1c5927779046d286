/*
 * Manages one shared video caching proxy server and two helpers around it. videoProxyPreload
 * starts caching an mp4 or m3u8 URL ahead of playback on a background thread. getSysConfig fetches
 * the server config and sets App.enablePlayerProxy, and preloading runs only while that flag is
 * true.
 */
package com.cytelix.piaoquanvideoplus.videoproxy

import android.text.TextUtils
import android.util.Log
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.SysConfig
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.videocache.HttpProxyCacheServer
import com.cytelix.videocache.HttpProxyCacheServerClients
import com.cytelix.videocache.HttpProxyCacheServerM3u8Clients
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

/**
 * Built on first access under a lock, so concurrent callers share one server, which keeps at most
 * 50 cache files.
 */
val videoProxyInstance: HttpProxyCacheServer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    HttpProxyCacheServer.Builder(App.get())
        .maxCacheFilesCount(50)
        .build()
}

fun videoProxyPreload(url: String?) {
    // Returns without action for a null or empty URL, or while the proxy is disabled by config.
    if (url != null && !TextUtils.isEmpty(url) && App.enablePlayerProxy) {
        Thread {
            try {
                //播放器url
                if (url.contains(".mp4")) {
                    // The type is chosen by substring, with ".mp4" checked first; a URL containing
                    // neither extension is ignored.
                    val httpProxyCacheServerClients: HttpProxyCacheServerClients = videoProxyInstance.getClients(url)
                    httpProxyCacheServerClients.startPreDownload()
                } else if (url.contains(".m3u8")) {
                    val m3u8Clients: HttpProxyCacheServerM3u8Clients = videoProxyInstance.getM3u8Clients(url)
                    m3u8Clients.processPreDownload()
                }
            } catch (e: Exception) {
                // Failures are only printed, so preloading never affects the caller.
                e.printStackTrace()
            }
        }.start()
    }
}

fun getSysConfig() {
    Log.e("playerEventReport","getSysConfig")
    // The subscription is added to rxManager.
    rxManager.add(RequestService.instance.getConfig().subscribe(object : BaseResponseSubscriber<SysConfig>(){
        override fun responseOnNext(t: SysConfig) {
            Log.e("playerEventReport","getSysConfig appPlayerProxyEnable = ${t.appPlayerProxyEnable}")
            // Only the value 1 enables the proxy, and any other value disables it.
            App.enablePlayerProxy = t.appPlayerProxyEnable == 1
        }
    }))
}
