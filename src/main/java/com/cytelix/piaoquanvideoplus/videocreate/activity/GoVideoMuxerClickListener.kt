/*
 * Click listener whose handler does nothing when the view is clicked.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View

internal object GoVideoMuxerClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
