/*
 * Callback through which ad code reports business events, each carried as a mutable BusinessParams
 * whose fields all default to empty or zero.
 */
package com.cytelix.advertisement.listener

interface AdBusinessEventListener {
    fun onAdBusinessEvent(businessParams: BusinessParams)

    data class BusinessParams(
        var businessType: String = "",
        var pageSource: String = "",
        var adChannel: String = "",
        var adType: Int = 0,
        var adCrowd: Int = 0,
        var appId: String = "",
        var adCode: String = "",
        var adPosition: String = "",
        var installChannel: String = "",
    ) {
        // pageSource is left out of this string, while every other field is included.
        override fun toString(): String {
            return "BusinessParams(businessType='$businessType', adChannel='$adChannel', adType=$adType, adCrowd=$adCrowd, appId='$appId', adCode='$adCode', adPosition='$adPosition', installChannel='$installChannel')"
        }
    }

}
