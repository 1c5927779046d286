/*
 * Dialog click handler that only dismisses the dialog, whichever button was pressed.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import android.content.DialogInterface

object ClearRecordDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
