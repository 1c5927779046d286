/*
 * Asks for confirmation before logging out: a click builds a cancelable dialog whose confirm
 * button dismisses it and calls the activity's logout, while cancel only closes the dialog.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

class ExitClickListener(private val activity: MineInfoSettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val logout = AlertDialog.Builder(activity)
            .setTitle("退出？")
            .setCancelable(true)
            .setNegativeButton("取消") { _, _ -> }
            .setPositiveButton("退出") { dialogInterface: DialogInterface, i: Int ->
                dialogInterface.dismiss()
                activity.doLogout()
            }
            .create()

        logout.show()
    }
}
