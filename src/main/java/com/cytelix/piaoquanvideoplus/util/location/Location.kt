/*
 * Reads the last position cached by every enabled provider, without requesting updates, and logs
 * the latitude and longitude of the newest one.
 */
package com.cytelix.piaoquanvideoplus.util.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.cytelix.core.utils.LogUtils

/**
 * 启动的时候，进行定位上传. Only tried: without a granted location permission nothing happens, and
 * no permission is asked for. The API has no location endpoint, so the last known position is only
 * logged.
 */
object Location {

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun tryStartLocationReport(context: Context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        // getProviders(true) lists only enabled providers. A provider with nothing cached gives
        // null and is dropped, and if none are left nothing is logged. The newest reading is
        // chosen by time: of readings at times 100 and 250, the one at 250 wins.
        val last = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time } ?: return
        LogUtils.d("Location", "last location ${last.latitude},${last.longitude}")
    }
}
