/*
 * A shared, stateless dialog button listener that dismisses the clicked dialog, whichever button
 * was pressed.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }

}
