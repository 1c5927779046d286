/*
 * Holds the compile-time constants shared by the ad code: the log tag, numeric ad type codes, the
 * splash timeout, and string codes for business events, channels and ad positions.
 */
package com.cytelix.advertisement

object ConfigConstant {
    const val TAG = "AdTag"

    const val AD_TYPE_FEED_VIDEO = 2
    const val AD_TYPE_SPLASH = 5

    const val SPLASH_AD_TIMEOUT_MILLS = 3500

    const val AD_BIZ_TYPE_REQUEST = "adRequest" //请求
    const val AD_BIZ_TYPE_LOAD = "adLoaded" //加载完成
    const val AD_BIZ_TYPE_VIEW = "adView" //展现
    const val AD_BIZ_TYPE_CLICK = "adClick" //点击

    const val AD_CHANNEL_TYPE_CSJ = "pangle"
    const val AD_CHANNEL_TYPE_YLH = "qq"

    const val AD_POSITION_SPLASH = "splashAd"
    const val AD_POSITION_VIDEO_FLOW = "videoFlowAd"
}
