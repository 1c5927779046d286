/*
 * Fetches per-channel ad settings from the server, stores them in preferences, and answers whether
 * and which splash ad to show. cacheAdConfig and cacheAdInfo write what the server returns, while
 * needShowSplashAdd, getSplashCodeId and recoverCachedAdInfo read it back, so the readers only see
 * data after a fetch has completed. Position info is kept in preferences as JSON and must be
 * loaded into memory by recoverCachedAdInfo before getSplashAdInfo or getVideoAdInfo can return
 * anything. The once-per-day splash limit depends on markTodaySplashAdShow being called after each
 * show.
 */
package com.cytelix.piaoquanvideoplus.ad

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.cytelix.advertisement.bean.AdPositionInfoVO
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.util.ChannelUtil
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.util.PrefUtils
import java.text.SimpleDateFormat
import java.util.Date

object AdCacheManager {
    /**
     * Maps each code category to the codeType string used in the server config; splash is the only
     * category handled.
     */
    enum class CodeType(val type: String) {
        Splash("splashScreen")
    }

    /**
     * Stored without the channel suffix, so the daily limit is shared across channels, unlike the
     * keys built below.
     */
    private const val splashLastShowCacheKey = "LAST_SHOW_AD_DATE"

    /**
     * For every code whose codeType matches splash, writes its open flag and codeId under
     * channel-scoped keys, so with several splash entries the last one wins. Nothing is written
     * when the config block is null or no code matches, and earlier values then remain.
     */
    fun cacheAdConfig(context: Context) {
        val walleChannel = ChannelUtil.getWalleChannel(context)
        Log.e("AdTag","cacheAdConfig , current channel = $walleChannel")
        RxManager().add(
            RequestService.getInstance()
                .getAdConfig(walleChannel)
                .subscribe(object :
                    BaseResponseSubscriber<com.cytelix.piaoquanvideoplus.bean.AdConfigBean>() {
                    override fun responseOnNext(t: com.cytelix.piaoquanvideoplus.bean.AdConfigBean) {
                        t.pangleConfigData?.let {
                            it.codes.forEach { codeConfig ->
                                if (codeConfig.codeType == CodeType.Splash.type) {
                                    val cacheKey = getAdAvailableCacheKey(
                                        context,
                                        CodeType.Splash.type
                                    )
                                    // Only an openStatus of exactly 1 counts as enabled; any other
                                    // value stores false.
                                    val available = codeConfig.openStatus == 1
                                    PrefUtils.putBoolean(
                                        context,
                                        cacheKey,
                                        available
                                    )
                                    PrefUtils.putString(
                                        context,
                                        getCodeIdCacheKey(context,CodeType.Splash.type),
                                        codeConfig.codeId
                                    )
                                }
                            }
                        }
                    }
                })
        )
    }


    /**
     * True only when the cached flag for this channel is set and no show has been recorded for
     * today; the flag defaults to false before any config has been fetched.
     */
    fun needShowSplashAdd(context: Context): Boolean {
        val available = PrefUtils.getBoolean(
            context,
            getAdAvailableCacheKey(context, CodeType.Splash.type),
            false
        )
        if (available) {
            val lastShowDate =
                PrefUtils.getString(context, splashLastShowCacheKey, "")
            Log.e(
                "AdTag",
                "lastShowDate = $lastShowDate , currentDate = ${getCurrentDate()}"
            )
            // Compares day strings, so the ad becomes eligible again once the local calendar date
            // changes, however few hours have passed; an empty stored value never equals today.
            return lastShowDate != getCurrentDate()
        }

        return false
    }

    /**
     * 根据指定格式获取当前日期
     */
    private fun getCurrentDate(): String {
        // Formats with the device's default locale and time zone.
        return SimpleDateFormat("yyyy-MM-dd").format(Date())
    }

    /**
     * Must be called after the splash is shown, or needShowSplashAdd keeps returning true for the
     * rest of the day.
     */
    fun markTodaySplashAdShow(context: Context) {
        PrefUtils.putString(context, splashLastShowCacheKey, getCurrentDate())
    }

    /**
     * Both key builders append the channel: codeType splashScreen on channel x gives
     * code_config_available_splashScreen_x, which keeps settings for different channels apart.
     */
    internal fun getAdAvailableCacheKey(context: Context, codeType: String): String {
        val channel = ChannelUtil.getWalleChannel(context)
        return "code_config_available_" + codeType + "_" + channel
    }
    internal fun getCodeIdCacheKey(context: Context, codeType: String): String {
        val channel = ChannelUtil.getWalleChannel(context)
        return "code_config_id_" + codeType + "_" + channel
    }

    /**
     * Returns an empty string when no code ID has been cached for this channel.
     */
    fun getSplashCodeId(context: Context):String{
        return PrefUtils.getString(context,getCodeIdCacheKey(context,CodeType.Splash.type), "")
    }

    private const val KEY_CACHE_AD_INFO = "key_cache_ad_info"

    /**
     * Skipped entirely when isEnable is false; otherwise fetches position info for the channel and
     * passes the result to the two-argument overload.
     */
    fun cacheAdInfo(context: Context) {
        if (!isEnable()) return
        val walleChannel = ChannelUtil.getWalleChannel(context)
        RxManager().add(
            RequestService.getInstance()
                .getAdInfo(walleChannel)
                .subscribe(object :
                    BaseResponseSubscriber<List<AdPositionInfoVO>>() {
                    override fun responseOnNext(t: List<AdPositionInfoVO>?) {
                        cacheAdInfo(context, t)
                    }
                })
        )
    }

    /**
     * A null or empty list stores an empty string over any earlier cache, and recoverCachedAdInfo
     * treats that as nothing to load.
     */
    internal fun cacheAdInfo(context: Context, t: List<AdPositionInfoVO>?) {
        var cacheJson: String = ""
        t?.let {
            if (it.isNotEmpty()) {
                cacheJson = Gson().toJson(it)
            }
        }
        Log.e("AdTag", cacheJson)
        PrefUtils.putString(context, KEY_CACHE_AD_INFO, cacheJson)
    }

    /**
     * In-memory copy that only recoverCachedAdInfo fills; it stays null until then.
     */
    private var cachedAdInfo: List<AdPositionInfoVO>? = null

    fun recoverCachedAdInfo(context: Context) {
        val cacheJson = PrefUtils.getString(context, KEY_CACHE_AD_INFO, "")
        // An empty JSON string, or a parse that yields no items, leaves cachedAdInfo at its
        // previous value.
        if (cacheJson.isNotEmpty()) {
            val listFromJson: List<AdPositionInfoVO>? = JsonUtil.getListFromJson(
                cacheJson,
                Array<AdPositionInfoVO>::class.java
            )
            if (!listFromJson.isNullOrEmpty()) {
                cachedAdInfo = listFromJson.toMutableList()
            }
        }
    }

    fun getSplashAdInfo(): AdPositionInfoVO? {
        return getAdInfo(4)
    }

    fun getVideoAdInfo(): AdPositionInfoVO? {
        return getAdInfo(1)
    }

    /**
     * Takes the first position whose showPage matches and returns null when none matches or it has
     * no ads. Otherwise it sorts that position's ads by score, highest first, in place, so the
     * cached object itself is reordered and the first ad has the top score.
     */
    private fun getAdInfo(showPageType: Int): AdPositionInfoVO? {
        if (cachedAdInfo.isNullOrEmpty()) return null
        val splashInfo =
            cachedAdInfo!!.firstOrNull { it.showPage == showPageType }
        if (splashInfo == null || splashInfo.ads.isEmpty()) {
            return null
        } else if (splashInfo.ads.size > 1) {
            splashInfo.ads.sortByDescending { it.score }
        }
        return splashInfo
    }

    fun isEnable(): Boolean {
        return AppConstants.isPiaoquan()
    }


}
