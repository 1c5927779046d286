/*
 * Serves "qq" channel ads for two placements: a splash ad fetched and shown straight into a
 * container, and native express ads loaded in the background. Each path builds one BusinessParams
 * record and reports request, load, exposure and click to the optional business listener by
 * rewriting its businessType before each call. Express items that finish rendering are wrapped in
 * YlhExpressAd and handed to addExpressAd. isLoadingExpressAd gates new loads, and both load
 * outcomes clear mIsLoadingExpressAd.
 */
package com.cytelix.advertisement.platform.youlianghui

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup

import com.cytelix.advertisement.AdManager
import com.cytelix.advertisement.bean.AdConfigInfoVO
import com.cytelix.advertisement.listener.AdBusinessEventListener
import com.cytelix.advertisement.listener.SplashAdListener
import com.cytelix.advertisement.platform.AdProvider
import com.cytelix.advertisement.platform.youlianghui.adapter.AdEventListenerAdapter
import com.cytelix.advertisement.platform.youlianghui.adapter.SplashADListenerAdapter
import com.qq.e.ads.nativ.express2.NativeExpressAD2
import com.qq.e.ads.nativ.express2.NativeExpressADData2
import com.qq.e.ads.nativ.express2.VideoOption2
import com.qq.e.ads.splash.SplashAD
import com.qq.e.comm.util.AdError

/**
 * Every business report in this class is skipped when adBusinessEventListener is null.
 */
class YlhProvider constructor(
    override val adConfigInfoVO: AdConfigInfoVO,
    val adBusinessEventListener: AdBusinessEventListener?
) : AdProvider(adConfigInfoVO, adBusinessEventListener) {

    /**
     * Reports the request before the SDK object exists, then lets SplashAD fetch and show in
     * adContainer. The caller learns of the end only through onClose.
     */
    override fun showSplashAd(activity: Activity, adContainer: ViewGroup, splashAdListener: SplashAdListener) {
        val businessParams = AdBusinessEventListener.BusinessParams(
            adChannel = "qq",
            adType = 5,
            adCrowd = adConfigInfoVO.crowdControl,
            appId = AdManager.ylhAppId,
            adCode = adConfigInfoVO.adId,
            adPosition = "splashAd",
            installChannel = AdManager.appChannel
        )
        // The same businessParams instance is mutated and resent for every event, so a listener
        // that keeps the object will see its businessType change on later events.
        adBusinessEventListener?.apply {
            businessParams.businessType = "adRequest"
            onAdBusinessEvent(businessParams)
        }
        SplashAD(
            activity, adConfigInfoVO.adId,
            object : SplashADListenerAdapter() {
                override fun onADDismissed() {
                    super.onADDismissed()
                    splashAdListener.onClose()
                }

                // A missing ad also ends in onClose, so the caller cannot tell a failed splash
                // from a dismissed one. No failure event goes to the business listener.
                override fun onNoAD(p0: AdError?) {
                    super.onNoAD(p0)
                    splashAdListener.onClose()
                }

                override fun onADClicked() {
                    super.onADClicked()
                    adBusinessEventListener?.apply {
                        businessParams.businessType = "adClick"
                        onAdBusinessEvent(businessParams)
                    }
                }

                override fun onADExposure() {
                    super.onADExposure()
                    adBusinessEventListener?.apply {
                        businessParams.businessType = "adView"
                        onAdBusinessEvent(businessParams)
                    }
                }

                override fun onADLoaded(p0: Long) {
                    super.onADLoaded(p0)
                    adBusinessEventListener?.apply {
                        businessParams.businessType = "adLoaded"
                        onAdBusinessEvent(businessParams)
                    }
                }
            },
            3500
        ).fetchAndShowIn(adContainer)
    }

    /**
     * Returns at once while isLoadingExpressAd is true. Otherwise it requests express ads at the
     * given pixel size and passes each rendered item to addExpressAd.
     */
    override fun loadNativeExpressAd(
        context: Context,
        width: Int, height: Int
    ) {
        if (isLoadingExpressAd()) return
        val businessParams = AdBusinessEventListener.BusinessParams(
            adChannel = "qq",
            adType = 2,
            adCrowd = adConfigInfoVO.crowdControl,
            appId = AdManager.ylhAppId,
            adCode = adConfigInfoVO.adId,
            adPosition = "videoFlowAd",
            installChannel = AdManager.appChannel
        )
        val adLoader = NativeExpressAD2(context, adConfigInfoVO.adId, object : NativeExpressAD2.AdLoadListener {
            override fun onNoAD(p0: AdError?) {
                // Clearing the flag on failure lets a later call try again.
                mIsLoadingExpressAd = false
                Log.e("AdTag", "AdLoadListener onNoAD : ${p0?.errorCode} , ${p0?.errorMsg}")
            }

            override fun onLoadSuccess(p0: MutableList<NativeExpressADData2>?) {
                Log.e("AdTag", "AdLoadListener onLoadSuccess : ${p0?.size}")
                mIsLoadingExpressAd = false
                // One adLoaded event covers the whole batch, however many items arrived.
                adBusinessEventListener?.apply {
                    businessParams.businessType = "adLoaded"
                    onAdBusinessEvent(businessParams)
                }
                // Each item gets its own event listener and is rendered. Only items whose render
                // succeeds reach addExpressAd, so an item that never renders is not added.
                p0?.forEach { data ->
                    data.setAdEventListener(object : AdEventListenerAdapter() {
                        override fun onRenderSuccess() {
                            super.onRenderSuccess()
                            Log.e("AdTag", "AdLoadListener onRenderSuccess : isVideo = ${data.isVideoAd}")
                            addExpressAd(YlhExpressAd(data))
                        }

                        override fun onClick() {
                            super.onClick()
                            adBusinessEventListener?.apply {
                                businessParams.businessType = "adClick"
                                onAdBusinessEvent(businessParams)
                            }
                        }

                        override fun onExposed() {
                            super.onExposed()
                            adBusinessEventListener?.apply {
                                businessParams.businessType = "adView"
                                onAdBusinessEvent(businessParams)
                            }
                        }

                        // Forwards the close to whatever mNativeExpressAdListener holds at that
                        // moment, if anything.
                        override fun onAdClosed() {
                            super.onAdClosed()
                            mNativeExpressAdListener?.onAdClosed()
                        }
                    })
                    data.render()

                }
            }
        })
        // setAdSize takes dip, so the pixel width and height are converted through px2dip first.
        val w = px2dip(context, width.toFloat())
        val h = px2dip(context, height.toFloat())
        adLoader.setAdSize(w, h) // 设置广告尺寸，单位为dip
        // Video items always autoplay with sound on, both in the feed and on the detail page.
        adLoader.setVideoOption2(
            VideoOption2.Builder().setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS)
                .setAutoPlayMuted(false).setDetailPageMuted(false).build()
        )
        adLoader.loadAd(3)
        // The request is reported after loadAd is issued, whereas the splash path reports it
        // before creating the ad.
        adBusinessEventListener?.apply {
            businessParams.businessType = "adRequest"
            onAdBusinessEvent(businessParams)
        }
    }
}
