/*
 * Compares Build.MANUFACTURER with the two brand names, ignoring case. Any other maker, or a
 * different spelling, gives false.
 */
package com.cytelix.piaoquanvideoplus.util

import android.os.Build

/**
 * Which vendor ROM the phone runs. MainActivity asks only whether Huawei's HMS push applies, i.e.
 * the maker is Huawei or its Honor brand.
 */
object RomUtils {

    @JvmStatic
    fun isHuaweiPushAvailable(): Boolean {
        return "huawei".equals(Build.MANUFACTURER, true) || "honor".equals(Build.MANUFACTURER, true)
    }
}
