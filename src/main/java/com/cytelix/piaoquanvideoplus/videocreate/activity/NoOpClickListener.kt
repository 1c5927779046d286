/*
 * Click listener that ignores every click, for views that need a listener but no action.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
