/*
 * When the bound view is clicked, opens the system Wi-Fi settings screen from the given context.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View

internal class StartUploadVideoWifiListener(private val context: Context) : View.OnClickListener {

    override fun onClick(view: View?) {
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }
}
