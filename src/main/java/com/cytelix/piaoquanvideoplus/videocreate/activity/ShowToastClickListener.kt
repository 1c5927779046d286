/*
 * Click listener singleton with an empty onClick body, so clicks do nothing.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View

object ShowToastClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
