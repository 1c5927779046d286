/*
 * Loads splash and draw-feed express ads through TTAdSdk and reports adRequest, adLoaded, adView
 * and adClick events to the optional business listener. The splash path builds its request once
 * the container is posted, puts the returned view into the container, and turns every error,
 * timeout, skip or time-over into one onClose call. The express path is guarded by the base
 * loading flag, asks for a batch, renders each ad, and moves only rendered ads into the base
 * cache, whose listener then learns an ad is available.
 */
package com.cytelix.advertisement.platform.chuanshanjia

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.cytelix.advertisement.AdManager
import com.cytelix.advertisement.bean.AdConfigInfoVO
import com.cytelix.advertisement.listener.AdBusinessEventListener
import com.cytelix.advertisement.listener.SplashAdListener
import com.cytelix.advertisement.platform.AdProvider
import com.cytelix.advertisement.platform.chuanshanjia.adapter.ExpressAdInteractionListenerAdapter
import com.cytelix.advertisement.platform.chuanshanjia.adapter.ExpressVideoAdListenerAdapter

class CsjProvider(override val adConfigInfoVO: AdConfigInfoVO, val adBusinessEventListener: AdBusinessEventListener?) : AdProvider(adConfigInfoVO, adBusinessEventListener) {
    override fun showSplashAd(activity: Activity, adContainer: ViewGroup, splashAdListener: SplashAdListener) {
        // One params object serves the whole splash flow; each event overwrites its businessType
        // through apply before it is passed on, so the listener sees the value current at the
        // call.
        val params = AdBusinessEventListener.BusinessParams(
                adChannel = "pangle",
                adType = 5,
                adCrowd = adConfigInfoVO.crowdControl,
                appId = AdManager.csjAppId,
                adCode = adConfigInfoVO.adId,
                adPosition = "splashAd",
                installChannel = AdManager.appChannel
        )

        // Posting defers the request until the container's queued work runs, by which time its
        // width and height, used as the accepted image size, are normally laid out.
        adContainer.post {
            val adSlot = AdSlot.Builder()
                    .setCodeId(adConfigInfoVO.adId)
                    .setImageAcceptedSize(adContainer.width, adContainer.height)
                    .build()

            //请求广告，对请求回调的广告作渲染处理
            val manager = TTAdSdk.getAdManager()
            val ad = manager?.createAdNative(activity)
            // adRequest is reported before the null check, so it is sent even when no native
            // loader could be created.
            adBusinessEventListener?.onAdBusinessEvent(params.apply { businessType = "adRequest" })
            if (ad != null) {
                ad.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
                    override fun onError(code: Int, message: String?) {
                        Log.e("AdTag", "loadSplashAd onError $code $message , ${Thread.currentThread().name} , ${adConfigInfoVO.adId}")
                        // Errors end the splash with onClose, so the caller moves on as if the ad
                        // had been dismissed.
                        splashAdListener.onClose()
                    }

                    override fun onTimeout() {
                        Log.e("AdTag", "loadSplashAd onTimeout , ${Thread.currentThread().name}")
                        splashAdListener.onClose()
                    }

                    override fun onSplashAdLoad(ad: TTSplashAd?) {
                        Log.e("AdTag", "loadSplashAd onSplashAdLoad , ${Thread.currentThread().name}")
                        // adLoaded is reported before the null check, so a null splash still
                        // counts as loaded here.
                        adBusinessEventListener?.onAdBusinessEvent(params.apply { businessType = "adLoaded" })
                        if (ad == null) {
                            splashAdListener.onClose()
                            return
                        }

                        val view = ad.splashView
                        // The view is attached only while the activity is not finishing; the
                        // interaction listener is still set either way.
                        if (!activity.isFinishing) {
                            // Clearing the container first leaves the splash view as its only
                            // child.
                            adContainer.removeAllViews()
                            adContainer.addView(view)
                        }
                        //设置开屏广告点击和展示监听
                        ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                                Log.e("AdTag", "onAdClicked , ${Thread.currentThread().name}")
                                adBusinessEventListener?.onAdBusinessEvent(params.apply { businessType = "adClick" })
                            }

                            override fun onAdShow(view: View?, type: Int) {
                                Log.e("AdTag", "onAdShow , ${Thread.currentThread().name}")
                                adBusinessEventListener?.onAdBusinessEvent(params.apply { businessType = "adView" })
                                // onShow follows the adView event, so the business event is
                                // recorded before the caller reacts.
                                splashAdListener.onShow()
                            }

                            override fun onAdSkip() {
                                Log.e("AdTag", "onAdSkip , ${Thread.currentThread().name}")
                                // Skipping and running out of time both end in onClose, the same
                                // exit as a failed load.
                                splashAdListener.onClose()
                            }

                            override fun onAdTimeOver() {
                                Log.e("AdTag", "onAdTimeOver , ${Thread.currentThread().name}")
                                splashAdListener.onClose()
                            }
                        })
                    }
                }, 3500)
            } else {
                splashAdListener.onClose()
            }
        }
    }

    override fun loadNativeExpressAd(context: Context, width: Int, height: Int) {
        // If a load is already in flight, this call returns without a request; otherwise the flag
        // now stays set until onError or onNativeExpressAdLoad clears it.
        if (isLoadingExpressAd()) {
            return
        }
        // A separate params object for the express flow, with its own ad type and position, reused
        // across all events of this batch.
        val params = AdBusinessEventListener.BusinessParams(
                adChannel = "pangle",
                adType = 2,
                adCrowd = adConfigInfoVO.crowdControl,
                appId = AdManager.csjAppId,
                adCode = adConfigInfoVO.adId,
                adPosition = "videoFlowAd",
                installChannel = AdManager.appChannel
        )

        val ttAdManager = TTAdSdk.getAdManager()
        val ad = ttAdManager.createAdNative(context)
        // The slot asks for three ads sized in dp, so pixel sizes are converted first; a 1080 by
        // 1920 px area at density 3.0 becomes 360 by 640.
        val adSlot = AdSlot.Builder()
                .setCodeId(adConfigInfoVO.adId)
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(
                        px2dip(context, width.toFloat()).toFloat(),
                        px2dip(context, height.toFloat()).toFloat()
                )
                .build()

        ad.loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                Log.e("AdTag", "loadExpressDrawFeedAd error , $message")
                // Clearing the flag lets the next loadNativeExpressAd call start a fresh request
                // after a failure.
                mIsLoadingExpressAd = false
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                Log.e("AdTag", "onNativeExpressAdLoad")
                // The flag is cleared as soon as the batch arrives, before rendering finishes, so
                // a new load may start while these ads render.
                mIsLoadingExpressAd = false
                adBusinessEventListener?.onAdBusinessEvent(params.apply { businessType = "adLoaded" })
                // A null list caches nothing; each ad in a non-null list gets its own listeners
                // and render call.
                ads?.forEach { ad: TTNativeExpressAd ->
                    ad.setCanInterruptVideoPlay(true)
                    ad.setVideoAdListener(ExpressVideoAdListenerAdapter())
                    ad.setExpressInteractionListener(object : ExpressAdInteractionListenerAdapter() {
                        override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                            Log.e("AdTag", "onRenderSuccess width = $width , height = $height")
                            // Only ads that report a successful render reach the cache, each
                            // through addExpressAd, which notifies the available listener.
                            addExpressAd(CsjExpressAd(ad))
                        }

                        override fun onAdClicked(view: View?, type: Int) {
                            // The super call keeps the adapter's own handling before the click is
                            // reported.
                            super.onAdClicked(view, type)
                            adBusinessEventListener?.onAdBusinessEvent(params.apply { businessType = "adClick" })
                        }

                        override fun onAdShow(view: View?, type: Int) {
                            super.onAdShow(view, type)
                            adBusinessEventListener?.onAdBusinessEvent(params.apply { businessType = "adView" })
                        }
                    })
                    // The listener is set before render, so its render callback is in place when
                    // rendering reports back.
                    ad.render()
                }
            }

        })
        // adRequest is reported after the request is issued, on each call that gets past the
        // loading guard.
        adBusinessEventListener?.onAdBusinessEvent(params.apply { businessType = "adRequest" })
    }


}
