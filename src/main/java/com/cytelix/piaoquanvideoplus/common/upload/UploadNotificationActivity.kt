/*
 * Shows no content of its own; onCreate posts finish to the window's decor view, so the activity
 * lives only briefly.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import android.app.Activity
import android.os.Bundle

class UploadNotificationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closes itself one second after opening
        window.decorView.postDelayed({ finish() }, 1000)
    }
}
