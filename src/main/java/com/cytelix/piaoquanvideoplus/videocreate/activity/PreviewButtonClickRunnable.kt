/*
 * Taps the activity's next button by calling its click listener directly, without a real touch
 * event.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R

internal class PreviewButtonClickRunnable(val owner: CreateMaterialSearchListener) : Runnable{
    override fun run() {
        owner.activity.findViewById<TextView>(R.id.button_next).callOnClick()
    }
}
