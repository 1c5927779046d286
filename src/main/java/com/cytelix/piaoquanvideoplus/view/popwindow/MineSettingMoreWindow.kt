/*
 * Bottom sheet of account options that reports the chosen action to the caller as ACTION_LOGOUT or
 * ACTION_PERSONALIZED. Everything is set up in init when the sheet is built, and each option
 * closes the sheet before it acts.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.PrefUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.view.BaseBottomView

class MineSettingMoreWindow(
    ctx: Context,
    onItemClick: (Int) -> Unit
) : BaseBottomView(ctx, false) {

    companion object {
        const val ACTION_LOGOUT = 1
        const val ACTION_PERSONALIZED = 2
    }

    init {
        // The logout row is shown only when isLogin() reports a signed-in user.
        contentView.findViewById<View>(R.id.logout_layout).visibility = if (isLogin()) View.VISIBLE else View.GONE
        contentView.findViewById<View>(R.id.logout_layout).setOnClickListener {
            dismiss()
            onItemClick.invoke(ACTION_LOGOUT)
        }
        // A missing preference reads as 1, so recommendation counts as on until the user turns it
        // off. The value is read once, here, when the sheet is built.
        val personalizedEnable = PrefUtils.getInt(ctx, "PERSONALIZED_RECOMMEND", 1) == 1
        contentView.findViewById<TextView>(R.id.personalized_text).text = "${if (personalizedEnable) "关闭" else "开启"}个性化推荐"
        contentView.findViewById<View>(R.id.personalized_layout).setOnClickListener {
            dismiss()
            // Stores the opposite of the value read at build time, so one sheet instance toggles
            // only once. It is written before the callback runs, so the callback sees the new
            // value.
            PrefUtils.putInt(ctx, "PERSONALIZED_RECOMMEND", if (personalizedEnable) 0 else 1)
            onItemClick.invoke(ACTION_PERSONALIZED)
            ToastUtil.showToast("已${if (personalizedEnable) "关闭" else "开启"}个性化推荐")
        }
        contentView.findViewById<RelativeLayout>(com.bytesflow.musicvideoplus.duoshan.R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_mine_setting_more
}
