/*
 * Renders the settings screen: the app version, protocol links, logout, account deletion and a
 * hidden debug menu. onCreate calls initView, which sets the version label, hides the logout and
 * deletion entries when no user is logged in, and registers the activity as click and long-click
 * listener. onClick picks its branch by comparing the tapped view's identity with each synthetic
 * view. The hits array counts version taps; a fast enough run of taps, or a long press, opens
 * showDebugWindow. That menu reads preference flags to build its labels and flips them when
 * chosen. doLogout is shared by exit, account deletion and account restore.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.setting

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.AppUtils
import com.cytelix.piaoquanvideoplus.util.router.HOME_SETTING
import com.lxj.xpopup.XPopup
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.CommonWebViewActivity
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR_USER
import com.cytelix.piaoquanvideoplus.common.RecommendDebugModeEvent
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.clearLogout
import com.cytelix.piaoquanvideoplus.util.fakeAccount
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.util.logout
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog
import com.cytelix.piaoquanvideoplus.view.WaitDialog
import kotlinx.android.synthetic.main.activity_musicvideoplus_setting.*
import org.greenrobot.eventbus.EventBus

@Route(path = HOME_SETTING)
class SettingsActivity : BaseActivity(), View.OnClickListener, View.OnLongClickListener {

    private val clickCount = 10 // 连续点击次数
    private val duration = 2000 // 持续点击间隔 单位：毫秒
    /**
     * Timestamps of the last clickCount taps on the version label, oldest at index 0 and newest at
     * the end; slots start at zero, so the check fails until ten real taps are stored unless
     * uptime is still under duration.
     */
    private var hits = LongArray(clickCount)

    override fun getLayoutId(): Int {
        return R.layout.activity_musicvideoplus_setting
    }

    override fun keepScreenOn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(resources.getColor(R.color.cE5e5e5))
        initView()
    }

    private fun initView() {
        tv_app_version.text = "v" + AppUtils.getAppVersionName()
        toolbar_back.setOnClickListener(this)
        // The exit view becomes INVISIBLE, so it keeps its layout space, while logout_text becomes
        // GONE and takes none; neither can be tapped while hidden.
        if (!isLogin()) {
            exit.visibility = View.INVISIBLE
            logout_text.visibility = View.GONE
        }
        exit.setOnClickListener(this)
        user_protocol.setOnClickListener(this)
        private_protocol.setOnClickListener(this)
        logout_text.setOnClickListener(this)
        // The version label has both listeners; onLongClick returns true, which stops a long press
        // from also counting as a tap.
        tv_app_version.setOnLongClickListener(this)
        tv_app_version.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v === exit) {
            val dialog = CommonTipsDialog(this@SettingsActivity)
            dialog.setTitle("退出?")
            dialog.setContent("@" + getCurrentUser()?.nickName)
            dialog.setCancel("取消") { }
            dialog.setConfirm("确认") {
                doLogout()
            }
            dialog.show()
            dialog.setCancelTextColor("#999999")
            dialog.setConfirmTextColor(R.color.exit)
        } else if (v === private_protocol) {
            CommonWebViewActivity.launchActivity(this@SettingsActivity, "", PROTOCOL_ADDR_USER)
        } else if (v === user_protocol) {
            CommonWebViewActivity.launchActivity(this@SettingsActivity, "", PROTOCOL_ADDR)
        } else if (v === logout_text) {
            val dialog = AlertDialog.Builder(this)
                .setTitle("永久注销账号？")
                .setMessage("注销账号将删除该账号下的所有数据信息，包括但不限于发布的视频、播放记录等。该操作一旦确认不能撤回，请谨慎操作。")
                .setCancelable(true)
                .setNegativeButton("取消") { dialog, id -> }
                .setPositiveButton("确定") { dialog, id ->
                    dialog.dismiss()
                    val dialogWait = WaitDialog(this@SettingsActivity)
                    // On a true result the user sees a toast and is logged out; on false only the
                    // wait dialog is dismissed and the screen stays open.
                    clearLogout(){ result ->
                        dialogWait.dismiss()
                        if (result){
                            ToastUtil.showToast("注销成功")
                            doLogout()
                        }
                    }
                }
                .create()
            dialog.show()
        } else if (v === tv_app_version) {
            // 在 duration 内连续点击 clickCount 次版本号时打开调试菜单
            System.arraycopy(hits, 1, hits, 0, hits.size - 1)
            // Example: ten taps 200 ms apart at 1000, 1200 … 2800 leave hits[0]=1000; at now≈2800
            // the threshold is 800, and 1000 >= 800 opens the menu.
            hits[hits.size - 1] = SystemClock.uptimeMillis()
            if (hits[0] >= SystemClock.uptimeMillis() - duration) {
                // Clearing the array means the next opening needs a fresh run of ten taps, not
                // just one more.
                hits = LongArray(clickCount)
                showDebugWindow()
            }
        }
    }

    private fun showDebugWindow(){
        // Each label is built once here and later compared by equality with the chosen item's
        // text, so a label's exact string, including this trailing " \n ", decides which action
        // runs.
        val uid = "uid：" + getCurrentUser()?.uid + " \n "
        val mid = "mid：" + MidUtils.getUniqueID(this)
        val phoneNumber = "phone：" + getCurrentUser()?.phoneNumber
        // Each flag is read once when the menu opens; the toggles below write the negation of
        // these captured values, not a fresh read.
        val isFakeAccount = PrefUtils.getBoolean(this, "IS_FAKE_ACCOUNT", false)
        val fakeAccountMode = if (isFakeAccount) {
            "还原账号"
        } else {
            "创建虚拟账号"
        }
        val recommendDebugMode = PrefUtils.getBoolean(this,"RECOMMEND_DEBUG_MODE", false)
        val recommendDebugText = if (recommendDebugMode) {
            "隐藏推荐参数"
        }else {
            "显示推荐参数"
        }

        val wechatShareDevModeBool = PrefUtils.getBoolean(this,"wechatShareDevMode",false)
        val wechatShareDevMode = if(wechatShareDevModeBool) {
            "关闭分享开发版小程序"
        }else {
            "打开分享开发版小程序"
        }

        val wechatShareTrialVersionBool = PrefUtils.getBoolean(this,"WECHAT_SHARE_TRIAL_VERSION",false)
        val wechatShareTrialVersion = if(wechatShareTrialVersionBool) {
            "关闭分享体验版小程序"
        }else {
            "打开分享体验版小程序"
        }

        val clearTempAudioFile = "清除绑定的手机号"
        // The environment label, the build-time label and "取消" match no branch in the callback
        // below, so choosing them triggers no action.
        val list = arrayOf("生产环境", uid, "打包时间:2021/09/29/12:44:33", mid, phoneNumber, fakeAccountMode, clearTempAudioFile, recommendDebugText,wechatShareDevMode,wechatShareTrialVersion, "取消")
        XPopup.Builder(this)
            .isDarkTheme(true)
            .hasShadowBg(true)
            .dismissOnTouchOutside(false)
            .asCenterList("", list
            ) { position, text ->
                if (text == uid || text == mid || text == phoneNumber) {
                    Utils.copyText(this, text)
                } else if (text == fakeAccountMode) {
                    var message = "你确定要进入虚拟账号？"
                    if (fakeAccountMode == "还原账号") {
                        message = "你确定要还原账号？"
                    }
                    val dialog = AlertDialog.Builder(this)
                        .setTitle(message)
                        .setCancelable(true)
                        .setNegativeButton("取消") { dialog, id ->
                            dialog.dismiss()
                        }
                        .setPositiveButton("确定") { dialog, id ->
                            dialog.dismiss()
                            // The branch is chosen by the label text: "创建虚拟账号" calls fakeAccount,
                            // and any other text, which here is the restore label, logs out after
                            // a toast.
                            if (text == "创建虚拟账号") {
                                fakeAccount(this)
                            }else{
                                ToastUtil.showToast("账号还原成功，请重新登录！")
                                doLogout()
                            }
                        }
                        .create()
                    dialog.show()
                }else if(text == clearTempAudioFile) {
                    val currentUser = getCurrentUser()
                    // Sets the phone number to an empty string on the current user and then hands
                    // getCurrentUser() to UserDao.updateCurrentUser; if no user exists, the safe
                    // call skips the assignment.
                    currentUser?.phoneNumber = ""
                    UserDao.updateCurrentUser(getCurrentUser())
                }else if (text == wechatShareTrialVersion){
                    ToastUtil.showToast((if(!wechatShareTrialVersionBool) "已打开" else "已关闭") + "分享小程序体验版")
                    PrefUtils.putBoolean(this, "WECHAT_SHARE_TRIAL_VERSION",!wechatShareTrialVersionBool)
                }else if (text == recommendDebugText){
                    ToastUtil.showToast((if(!recommendDebugMode) "已打开" else "已关闭") + "推荐参数")
                    PrefUtils.putBoolean(this,"RECOMMEND_DEBUG_MODE", !recommendDebugMode)
                    // Along with the stored flag, the new value is posted on the default EventBus
                    // as a RecommendDebugModeEvent, so subscribers get it without reading
                    // preferences.
                    EventBus.getDefault().post(RecommendDebugModeEvent(!recommendDebugMode))
                }else if (text == wechatShareDevMode){
                    ToastUtil.showToast((if(!wechatShareDevModeBool) "已打开" else "已关闭") + "分享小程序开发版")
                    PrefUtils.putBoolean(this,"wechatShareDevMode",!wechatShareDevModeBool)
                }
            }.show()
    }

    /**
     * logout runs before finish, so the session is cleared by the time this screen closes.
     */
    internal fun doLogout() {
        logout()
        finish()
    }

    /**
     * A long press opens the debug menu at once, without going through the tap counter in hits.
     */
    override fun onLongClick(v: View): Boolean {
        showDebugWindow()
        return true
    }
}
