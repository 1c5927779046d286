/*
 * Carries system fields that default to the AppConstants app type, the "android" platform and
 * version code 2.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.cytelix.piaoquanvideoplus.AppConstants

data class SystemParam(
    var appType: Int? = AppConstants.appType(),
    var platform: String? = "android",
    var versionCode: Int? = 2,
    //画布比例
    var canvasRatio: Int? = null
)
