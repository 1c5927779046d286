/*
 * Adapts the player's shot callback to the two-argument result, always passing a null item.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.graphics.Bitmap
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener

internal class ScreenShotListener(
    private val result: (Bitmap?, CoverItem?) -> Unit
) : GSYVideoShotListener {
    override fun getBitmap(bitmap: Bitmap?) {
        result.invoke(bitmap, null)
    }
}
