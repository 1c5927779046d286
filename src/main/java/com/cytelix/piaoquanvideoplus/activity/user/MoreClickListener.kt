/*
 * A click opens the settings "more" popup, and choosing item 1 asks in a cancelable dialog whether
 * to permanently delete the account. Confirming runs the deletion inside a wait dialog's scope,
 * then dismisses that dialog and logs out only when the callback reports success; other choices do
 * nothing here.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.cytelix.piaoquanvideoplus.util.clearLogout
import com.cytelix.piaoquanvideoplus.view.WaitDialog
import com.cytelix.piaoquanvideoplus.view.popwindow.MineSettingMoreWindow

class MoreClickListener(private val activity: MineInfoSettingActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        // with(...) { show() } builds the popup with its selection callback and shows it right
        // away.
        with(MineSettingMoreWindow(activity) {

            when (it) {
                // "注销"
                1 -> {
                    val clearLogout = AlertDialog.Builder(activity)
                        .setTitle("永久注销账号？")
                        .setMessage("注销账号将删除该账号下的所有数据信息，包括但不限于发布的视频、播放记录、关注信息等。" +
                                "该操作一旦确认不能撤回，请谨慎操作。")
                        .setCancelable(true)
                        .setNegativeButton("取消") { _, _ -> }
                        .setPositiveButton("确定") { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.dismiss()

                            WaitDialog(activity).run {
                                clearLogout {
                                    dismiss()
                                    // The wait dialog closes either way, so a failed deletion
                                    // leaves the user signed in.
                                    if (it) {
                                        activity.doLogout()
                                    }
                                }
                            }
                        }
                        .create()

                    clearLogout.show()
                }
            }
        }) {
            show()
        }
    }
}
