/*
 * Runs the given callback on each click. With a null callback, clicks do nothing.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import android.view.View

internal class ShowDetailDialogClickListener
    (private val click: (() -> Unit)?) : View.OnClickListener {

    override fun onClick(view: View) {
        click?.invoke()
    }
}
