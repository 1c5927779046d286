/*
 * Base for ad-network providers: subclasses load native express ads and push each ready one into a
 * first-in-first-out cache with addExpressAd, which notifies the listener, while callers pull ads
 * with getExpressAd. A test-and-set loading flag keeps a subclass from starting overlapping
 * express loads, and subclasses clear it in their load callbacks.
 */
package com.cytelix.advertisement.platform

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.cytelix.advertisement.bean.AdConfigInfoVO
import com.cytelix.advertisement.listener.AdBusinessEventListener
import com.cytelix.advertisement.listener.NativeExpressAdListener
import com.cytelix.advertisement.listener.SplashAdListener

/**
 * adBusinessEventListener is only passed through here and not stored; subclasses that report
 * events keep their own property.
 */
abstract class AdProvider(open val adConfigInfoVO: AdConfigInfoVO, adBusinessEventListener: AdBusinessEventListener?) {
    protected var mIsLoadingExpressAd: Boolean = false

    private val mCachedExpressAd: MutableList<ExpressAd> = mutableListOf()
    var mNativeExpressAdListener: NativeExpressAdListener? = null
        protected set

    abstract fun showSplashAd(activity: Activity, adContainer: ViewGroup, splashAdListener: SplashAdListener)

    abstract fun loadNativeExpressAd(context: Context, width: Int, height: Int)

    /**
     * 正在加载信息流广告
     */
    protected fun isLoadingExpressAd(): Boolean {
        // Test-and-set: the first call returns false and marks a load in progress; later calls
        // return true until a subclass resets mIsLoadingExpressAd.
        if (!mIsLoadingExpressAd) {
            mIsLoadingExpressAd = true
            return false
        }
        return true
    }

    fun addExpressAd(expressAd: ExpressAd) {
        mCachedExpressAd.add(expressAd)
        mNativeExpressAdListener?.onNativeExpressAdAvailable()
    }

    /**
     * 取cache中的新数据，如果cache为空返回null
     */
    fun getExpressAd(): ExpressAd? {
        if (mCachedExpressAd.isEmpty()) return null
        val ad = mCachedExpressAd.removeAt(0)
        // The empty notice fires only when this removal took the last ad; calling on an already
        // empty cache returns null without notifying.
        if (!cacheAvailable()) {
            mNativeExpressAdListener?.onCachedNativeExpressAdEmpty()
        }
        return ad
    }

    fun setNativeExpressAdListener(nativeExpressAdListener: NativeExpressAdListener) {
        mNativeExpressAdListener = nativeExpressAdListener
    }

    fun getCacheSize(): Int {
        return mCachedExpressAd.size
    }

    fun getAdConfig(): AdConfigInfoVO {
        return adConfigInfoVO
    }

    fun cacheAvailable(): Boolean {
        return mCachedExpressAd.isNotEmpty()
    }

    fun px2dip(context: Context, pxValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to nearest, e.g. 1080 px at density 3.0 gives 360.5,
        // which becomes 360.
        return (pxValue / scale + 0.5f).toInt()
    }
}
