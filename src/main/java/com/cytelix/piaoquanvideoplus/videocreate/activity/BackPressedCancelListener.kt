/*
 * Stateless dialog click handler that ignores every click; the exit dialog uses it for its
 * negative button.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.DialogInterface

internal object BackPressedCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) = Unit
}
