/*
 * Handles a choice made in the debug list that MineInfoSettingActivity.showDebugWindow opens.
 * Selections are matched by text against the labels given to the constructor, not by position, so
 * rows matching no label, such as the environment and cancel rows, do nothing here. Each flag row
 * writes the negation of the value captured when the list was built.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.lxj.xpopup.interfaces.OnSelectListener
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.common.RecommendDebugModeEvent
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.fakeAccount
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import org.greenrobot.eventbus.EventBus

class MineInfoSettingActivityDebugSelectListener(
    private val activity: MineInfoSettingActivity,
    private val uidOption: String,
    private val midOption: String,
    private val phoneNumber: String,
    private val fakeAccount: String,
    private val cancelFakeAccount: String,
    private val clearPhoneNumber: String,
    private val recommendDebugModeText: String,
    private val recommendDebugMode: Boolean,
    private val wechatShareDevModeText: String,
    private val wechatShareDevMode: Boolean,
) : OnSelectListener {
    override fun onSelect(position: Int, text: String) {
        // The copied text includes the label prefix, e.g. "uid：" followed by the id.
        if (text == uidOption || text == midOption || text == phoneNumber) {
            Utils.copyText(activity, text)
        } else if (text == fakeAccount || text == cancelFakeAccount) {
            val title = if (text == fakeAccount) "你确定要进入虚拟账号？" else "你确定要还原账号？"
            val build = AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(true)
                .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        if (text == fakeAccount) {
                            fakeAccount(activity)
                        } else {
                            ToastUtil.showToast("账号还原成功，请重新登录！")
                            activity.doLogout()
                        }
                    }
                }).create()
            build.show()
        } else if (text == clearPhoneNumber) {
            // Blanks the phone number on the current user and writes the user back through
            // UserDao.
            val user = getCurrentUser()
            user?.phoneNumber = ""
            UserDao.updateCurrentUser(getCurrentUser())
        } else if (text == recommendDebugModeText) {
            ToastUtil.showToast(
                if (!recommendDebugMode) {
                    "已打开推荐参数"
                } else {
                    "已关闭推荐参数"
                }
            )
            // Stores the toggled flag and posts the new value as a RecommendDebugModeEvent on the
            // default EventBus.
            PrefUtils.putBoolean(activity, "RECOMMEND_DEBUG_MODE", !recommendDebugMode)
            EventBus.getDefault()
                .post(RecommendDebugModeEvent(!recommendDebugMode))

        } else if (text == wechatShareDevModeText) {
            ToastUtil.showToast(
                if (!wechatShareDevMode) {
                    "已打开"
                } else {
                    "已关闭"
                } + "分享小程序开发版"
            )
            // Only the preference changes here; no event is posted.
            PrefUtils.putBoolean(activity, "wechatShareDevMode", !wechatShareDevMode)

        }
    }
}
