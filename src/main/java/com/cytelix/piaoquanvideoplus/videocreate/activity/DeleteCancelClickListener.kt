/*
 * Cancel-button handler that does nothing, leaving the dialog to close.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.DialogInterface

internal object DeleteCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
