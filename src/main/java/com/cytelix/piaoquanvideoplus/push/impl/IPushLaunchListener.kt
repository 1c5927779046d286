/*
 * Callback contract for launching the app with a parameter whose type the caller chooses.
 */
package com.cytelix.piaoquanvideoplus.push.impl

import android.content.Context

interface IPushLaunchListener {
    fun <T> onLaunchApp(context: Context,param: T)
}
