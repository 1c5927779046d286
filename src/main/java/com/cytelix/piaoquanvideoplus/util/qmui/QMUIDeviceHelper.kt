/*
 * Builds an ACTION_APPLICATION_DETAILS_SETTINGS intent with a package URI for the activity's own
 * package and starts it from that activity.
 */
package com.cytelix.piaoquanvideoplus.util.qmui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Device helpers for permission handling.
 */
object QMUIDeviceHelper {

    /**
     * Opens the system settings page of this app, where its permissions are granted.
     */
    @JvmStatic
    fun gotoPermission(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        // Starting from an activity context means no new-task flag is needed.
        activity.startActivity(intent)
    }
}
