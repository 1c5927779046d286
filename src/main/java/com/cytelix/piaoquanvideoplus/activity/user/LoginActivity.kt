/*
 * Login screen: it reports a page view, wires the login button, close button and protocol links,
 * and gates login behind the shared protocol-agreement flag. Callers enter through launchActivity,
 * which packs four extras that onCreate reads back to decide whether to finish after login, which
 * toast to show and what page source to pass to login. When the flag is off, pressing login opens
 * showProtocolDialog, whose agree callback flips the flag and then continues the login. Completion
 * arrives as a LoginEvent over EventBus, registered in onCreate and unregistered in onDestroy, and
 * onLogin runs the shared loginCallback once before resetting it.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.cytelix.module.common.PackageUtil
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.CommonWebViewActivity
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.LoginEvent
import com.cytelix.piaoquanvideoplus.common.LogoutEvent
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR_USER
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.agreeIconRes
import com.cytelix.piaoquanvideoplus.util.isAgreeProtocol
import com.cytelix.piaoquanvideoplus.util.login
import com.cytelix.piaoquanvideoplus.util.loginCallback
import com.cytelix.piaoquanvideoplus.util.qmui.StatusBarUtil
import com.cytelix.piaoquanvideoplus.util.statusbar.StatusBarUtils
import com.cytelix.piaoquanvideoplus.videocreate.util.RhythmUtil
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog
import com.cytelix.piaoquanvideoplus.view.popwindow.MineSettingMoreWindow
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import java.io.File

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColor

class LoginActivity : BaseActivity() {

    /**
     * Defaults to true, and onCreate overwrites it from the "finishAfterLogin" extra, whose
     * fallback is also true. launchActivity always writes that extra, with its own default of
     * false.
     */
    private var mFinishAfterLogin = true
    /**
     * Set at the end of onCreate. It is empty when the extra is missing, and tab logins get
     * "_login" appended, so "home" becomes "home_login".
     */
    private var mPageSource = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    companion object {
        /**
         * Every extra is written even at its default, so an intent built here always carries all
         * four keys. The bottom-in transition is applied only in community builds, and only when
         * scanForActivity finds an Activity behind the context.
         */
        fun launchActivity(context: Context, finishAfterLogin: Boolean = false, toast: String = "", isTabLogin: Boolean = false, pageSource: String = "") {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("finishAfterLogin", finishAfterLogin)
            intent.putExtra("toast", toast)
            intent.putExtra("isTabLogin", isTabLogin)
            intent.putExtra("pageSource", pageSource)
            context.startActivity(intent)
            if (AppConstants.isCommunity()) {
                val activity = CommonUtil.scanForActivity(context)
                activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.stay)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!AppConstants.isPiaoquan()) {
            StatusBarUtil.setStatusBarLightMode(window)
        }

        // Community builds show the downloaded background video when it is available
        val file = File(RhythmUtil.getResLocalFilePath("https://res.example/app/login/login_4"))
        // Both conditions must hold, or the default layout with avatar and title stays. In the
        // video style the read texts and close icon turn white and the status bar becomes
        // transparent, so they show over the playing video.
        if (file.exists() && AppConstants.isCommunity()) {
            simple_video_player.visibility = View.VISIBLE
            login_user_avatar.visibility = View.GONE
            status_bar_view.visibility = View.VISIBLE
            login_title_text.visibility = View.GONE
            login_read_text.textColor = ContextCompat.getColor(this, R.color.white)
            login_read_and_text.textColor = ContextCompat.getColor(this, R.color.white)
            StatusBarUtils.setTransparent(this)
            simple_video_player.startPlay(file.path)
            login_close_icon.setImageResource(R.mipmap.icon_close_white)
        }

        if (AppConstants.isPiaoquan()) {
            more_icon.visibility = View.VISIBLE
            more_icon.setOnClickListener {
                MineSettingMoreWindow(this) {

                }.show()
            }
        }

        bizTypeAndObjectTypeReport(BizTypeAndObjectType(businessType = "pageView"), null, "loginPage")

        // Registration happens before the login button can be pressed, so a LoginEvent reaches
        // onLogin. onDestroy undoes it.
        EventBus.getDefault().register(this)
        mFinishAfterLogin = intent.getBooleanExtra("finishAfterLogin", true)
        login_button.setOnClickListener {
            // isAgreeProtocol is a shared flag, so agreement given elsewhere skips the dialog
            // here.
            if (isAgreeProtocol) {
                login(mPageSource)
            } else {
                showProtocolDialog(this@LoginActivity, {
                    // The flag is false in this branch, so the toggle leaves it true before login
                    // runs. agreeIconRes is read after the flip, so the icon shows the new state.
                    isAgreeProtocol = !isAgreeProtocol
                    agree_icon.setImageResource(agreeIconRes)
                    login(mPageSource)
                }, {

                })
            }
            // Reported after either branch, whether or not login actually started.
            bizTypeAndObjectTypeReport(BizTypeAndObjectType(objectType = "loginButton", businessType = "buttonClick"), null, "loginPage")
        }
        login_close_icon.setOnClickListener {
            finish()
            bizTypeAndObjectTypeReport(BizTypeAndObjectType(objectType = "closeButton", businessType = "buttonClick"), null, "loginPage")
        }
        val softwareSpan = SpannableString(getString(R.string.software_protocol))
        // The underline covers the whole string, with its length taken from a second getString
        // call for the same resource.
        softwareSpan.setSpan(UnderlineSpan(), 0, getString(R.string.software_protocol).length, 0)
        protocol_text.text = softwareSpan
        protocol_text.setOnClickListener {
            CommonWebViewActivity.launchActivity(this@LoginActivity, "", PROTOCOL_ADDR)
        }

        val userSpan = SpannableString(getString(R.string.user_protocol))
        userSpan.setSpan(UnderlineSpan(), 0, getString(R.string.user_protocol).length, 0)
        user_protocol_text.text = userSpan
        user_protocol_text.setOnClickListener {
            CommonWebViewActivity.launchActivity(this@LoginActivity, "", PROTOCOL_ADDR_USER)
        }
        agree_icon.setImageResource(agreeIconRes)
        // Tapping the bottom protocol row only toggles agreement and the icon. It never starts
        // login.
        login_bottom_protocol.setOnClickListener {
            isAgreeProtocol = !isAgreeProtocol
            agree_icon.setImageResource(agreeIconRes)
        }

        app_base_info_text.visibility = View.VISIBLE
        app_base_info_text.text = "v${PackageUtil.getVersionName(this)}"

        if (!TextUtils.isEmpty(intent.getStringExtra("toast"))) {
            ToastUtil.showToast(intent.getStringExtra("toast"))
        }

        // The button listener reads mPageSource only when clicked, so assigning it here, after the
        // listener is set, still reaches login.
        mPageSource = intent.getStringExtra("pageSource") ?: ""
        if (intent.getBooleanExtra("isTabLogin", false)) {
            mPageSource += "_login"
        }
    }

    /**
     * Builds the message as intro, software protocol name, a one-character joiner, user protocol
     * name, and closing text. Span offsets come from prefix concatenations of those same pieces,
     * so each link covers exactly its name. For example, with a 40-character intro and a
     * 6-character software name, the software link covers [40, 46) and the user link starts at 47.
     * Each name gets a ClickableSpan that opens its page, plus a theme-colored span over the same
     * range.
     */
    fun showProtocolDialog(context: Context, agree: () -> Unit, dissAgree: () -> Unit, cancelable: Boolean = true) {
        val protocolText = "感谢您选择${context.getString(R.string.app_name)}APP\n我们非常重视您的个人信息安全和隐私保护。依据最新法律要求，登录我们的产品前，请仔细阅读并同意"

        val software = context.getString(R.string.software_protocol)
        val user = context.getString(R.string.user_protocol)

        val protocolEnd = "，以便我们向您提供更优质的服务！\n\n我们承诺将尽全力保护您的个人信息及合法权益，再次感谢您的信任！"

        val spannableString = SpannableString(protocolText + software + "和" + user + protocolEnd)

        val softwareSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                CommonWebViewActivity.launchActivity(context, "", PROTOCOL_ADDR)
            }
        }
        spannableString.setSpan(softwareSpan, protocolText.length, (protocolText + software).length, SPAN_EXCLUSIVE_EXCLUSIVE)
        val span1 = ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_color))
        spannableString.setSpan(span1, protocolText.length, (protocolText + software).length, SPAN_EXCLUSIVE_EXCLUSIVE)

        val userSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                CommonWebViewActivity.launchActivity(context, "", PROTOCOL_ADDR_USER)
            }
        }
        spannableString.setSpan(userSpan, (protocolText + software + "和").length, (protocolText + software + "和" + user).length, SPAN_EXCLUSIVE_EXCLUSIVE)
        val span2 = ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_color))
        spannableString.setSpan(span2, (protocolText + software + "和").length, (protocolText + software + "和" + user).length, SPAN_EXCLUSIVE_EXCLUSIVE)

        var dialog = CommonTipsDialog(context)
        dialog.setTitle("服务协议与隐私政策")
        dialog.setCancel("不同意") {
            dissAgree.invoke()
        }
        dialog.setConfirm("同意并登录") {
            agree.invoke()
        }
        // Text colors and content are set after show(), so they apply to a dialog that is already
        // displayed. When cancelable is false, back press and outside taps no longer dismiss it,
        // which leaves only the two buttons.
        dialog.show()
        dialog.setCancelTextColor("#999999")
        dialog.setConfirmTextColor(R.color.login_confirm_text)
        dialog.setContentSpannableString(spannableString)
        if (!cancelable) {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Called whether or not playback was ever started in onCreate.
        simple_video_player.stopPlay()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(loginEvent: LoginEvent) {
        ToastUtil.showToast("登录成功")
        // Only closes the screen when the caller asked for it. Either way the callback below still
        // runs.
        if (mFinishAfterLogin) {
            finish()
        }
        // After the callback runs once, it is replaced with a logging-only lambda, so a later
        // LoginEvent does not repeat it.
        loginCallback.invoke()
        loginCallback = {
            Log.e("jdoe", "without login callback")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(logoutEvent: LogoutEvent) {

    }

    /**
     * Swipe-back is turned off for this screen, so it closes only through the close icon, a
     * successful login or the system back action.
     */
    override fun enableSwipeBack(): Boolean {
        return false
    }
}
