/*
 * Shows a centered popup asking the user to bind a phone number and tries one-tap binding through
 * the phone-number auth SDK, falling back to BindPhoneActivity when that is not possible. onCreate
 * does all the wiring in order: it builds the protocol text, gets the auth helper, installs the
 * token listener, checks the environment once, hooks the confirm button and starts the pre-fetch.
 * On confirm, the popup either configures the SDK dialog through buildAuthDialog and requests a
 * login token, or opens BindPhoneActivity; mTokenFailed, written by the listeners and read by the
 * button, decides which. A received token is sent to UserService.getMobile, and the returned
 * number is stored on currentUser and through UserDao before bindPhoneCallBack runs. onDismiss
 * repeats the SDK cleanup, so closing the popup by any route also closes the SDK page.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.lxj.xpopup.core.CenterPopupView
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.CommonWebViewActivity
import com.cytelix.piaoquanvideoplus.activity.user.BindPhoneActivity
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR_USER
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.bindPhoneCallBack
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.view.ext.clickWithTrigger
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import org.jetbrains.anko.runOnUiThread

/**
 * The layout comes from getImplLayoutId, and onCreate looks up its views by id, so it must run
 * after that layout is inflated.
 */
class BindPhoneWindow(context: Context) : CenterPopupView(context){

    /**
     * Null until onCreate assigns it, so buildAuthDialog and onDismiss do nothing if they run
     * earlier.
     */
    var alicomAuthHelper: PhoneNumberAuthHelper? = null

    private val SERVICE_TYPE_AUTH = 1
    private val SERVICE_TYPE_LOGIN = 2
    /**
     * Starts false, so the confirm button tries one-tap binding when the environment is available.
     * Token failure and pre-fetch failure set it to true.
     */
    var mTokenFailed = false
    override fun onCreate() {
        Log.e("bindPhone", "onCreate window = $this")
        // The text is the leading character "应", then the protocol string, then the suffix, so the
        // protocol starts at index 1. For a protocol string of length 10, the clickable span below
        // covers indices 1 to 11.
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append("应")
        spannableStringBuilder.append(context.getString(R.string.comment_protocol))
        spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.c_07C160)), 1, context.getString(R.string.comment_protocol).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            /**
             * 重写父类点击事件
             */
            override fun onClick(widget: View) {
                CommonWebViewActivity.launchActivity(context, "", "http://www.cac.gov.cn/2017-08/25/c_1121541842.htm")
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.c_07C160)
                ds.isUnderlineText = false
            }
        }, 1, context.getString(R.string.comment_protocol).length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableStringBuilder.append("，发言评论和上传需绑定手机号")
        // The transparent highlight hides the default tap highlight on the span.
        // LinkMovementMethod is what lets a ClickableSpan in a TextView receive clicks.
        findViewById<TextView>(R.id.bind_phone_content).highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        findViewById<TextView>(R.id.bind_phone_content).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.bind_phone_content).text = spannableStringBuilder

        findViewById<TextView>(R.id.bind_phone_cancel).setOnClickListener {
            Log.e("bindPhone", "cancel window = $this")
            dismiss()
        }

        // 取号回调
        val tokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String?) {
                mTokenFailed = false
                // The result is handled on the UI thread because the branches below dismiss the
                // popup, show toasts and start activities.
                context.runOnUiThread {
                    Log.e("bindPhone", "onTokenSuccess = $s , ${Thread.currentThread().name}")
                    Log.e("bindPhone", "onTokenSuccess window = ${this@BindPhoneWindow}")
                    // 处理成功
                    var tokenRet: TokenRet? = null
                    // A fastjson parse failure leaves tokenRet null, which the next check treats
                    // like code "600001".
                    try {
                        tokenRet = JSON.parseObject(s, TokenRet::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // In these cases nothing is closed or opened, so the popup and any SDK page
                    // stay as they are.
                    if (tokenRet == null || tokenRet.code == "600001") {
                        return@runOnUiThread
                    }

                    if (tokenRet.code == "600000") {
                        // 唤起授权页成功拿到token
                        val token = tokenRet.token
                        // The token is exchanged on the server for the phone number. The
                        // subscription is added to a new RxManager created on each success.
                        RxManager().add(
                            UserService.getInstance().getMobile(token).subscribe(object : BaseResponseSubscriber<String>() {
                                override fun responseOnNext(t: String) {
                                    dismiss()
                                    // currentUser is updated in memory first and then saved
                                    // through UserDao, so later reads of either see the bound
                                    // number.
                                    currentUser?.phoneNumber = t
                                    UserDao.updateCurrentUser(currentUser)
                                    ToastUtil.showToast("手机号绑定成功")
                                    bindPhoneCallBack.invoke()
                                    // The callback is replaced with one that only logs, so a later
                                    // binding cannot run the earlier caller's action again.
                                    bindPhoneCallBack = {Log.e("zhangsan", "clear bindPhoneCallBack")}
                                }

                                override fun responseOnError(message: String) {
                                    super.responseOnError(message)
                                    dismiss()
                                    // On a request error the user is sent to the manual binding
                                    // screen instead of being left with no path forward.
                                    context.startActivity(Intent(context, BindPhoneActivity::class.java))
                                    ToastUtil.showToast(context.getString(R.string.error_network))
                                }

                                // This runs after both outcomes and closes the SDK loading state
                                // and page, so the success and error handlers do not each need to
                                // do it.
                                override fun requestComplete() {
                                    super.requestComplete()
                                    alicomAuthHelper?.hideLoginLoading()
                                    alicomAuthHelper?.quitLoginPage()
                                    dismiss()
                                }
                            })
                        )

                    } else {
                        // Any code other than the two checked above falls back to manual binding:
                        // the SDK page is closed, BindPhoneActivity opens and the popup is
                        // dismissed.
                        ToastUtil.showToast(context.getString(R.string.error_network))
                        alicomAuthHelper?.hideLoginLoading()
                        alicomAuthHelper?.quitLoginPage()
                        context.startActivity(Intent(context, BindPhoneActivity::class.java))
                        dismiss()
                        // 表示无法执行一键登录，可以切换到其它方式登录
                    }
                }
            }

            override fun onTokenFailed(s: String?) {
                Log.e("bindPhone", "onTokenFailed = $s")
                mTokenFailed = true
            }
        }

        // The listener passed to getInstance ignores every result; the real tokenResultListener is
        // installed by setAuthListener on the next line.
        alicomAuthHelper = PhoneNumberAuthHelper.getInstance(context, object : TokenResultListener {
            override fun onTokenSuccess(p0: String?) {}
            override fun onTokenFailed(p0: String?) {}
        })
        alicomAuthHelper?.setAuthListener(tokenResultListener)
        alicomAuthHelper?.let { authHelper ->
            authHelper.setAuthSDKInfo(AppConstants.get().phoneNumberAuthSecret)
            // The environment is checked once, when the popup is created. The click handler below
            // uses this captured value and does not check again.
            val authEnvAvailable = authHelper.checkEnvAvailable()
            findViewById<TextView>(R.id.bind_phone_confirm).clickWithTrigger {
                Log.e("bindPhone", "bind_phone_confirm , clickWithTrigger : authEnvAvailable = $authEnvAvailable")
                // One-tap binding needs both an available environment and no earlier token or
                // pre-fetch failure; otherwise each click opens BindPhoneActivity.
                if (authEnvAvailable && mTokenFailed.not()){
                    // 弹授权页面调起授权登录
                    buildAuthDialog()
                    // The login token is requested from the Activity that hosts the popup's
                    // context, with a timeout of 5000. The result arrives in tokenResultListener.
                    authHelper.getLoginToken(CommonUtil.scanForActivity(context), 5000)
                } else {
                    context.startActivity(Intent(context, BindPhoneActivity::class.java))
                    dismiss()
                }
            }

            // 先执行预取号
            if (authEnvAvailable) {
                // The pre-fetch only starts when the environment is available. If it fails,
                // mTokenFailed is set, so the next confirm click goes straight to
                // BindPhoneActivity.
                authHelper.accelerateLoginPage(5000, object : PreLoginResultListener {
                    override fun onTokenSuccess(s: String?) {
                        Log.e("bindPhone", "PreLoginResultListener onTokenSuccess = $s")
                        // 预取号成功
                    }

                    override fun onTokenFailed(s: String?, s1: String?) {
                        mTokenFailed = true
                        Log.e("bindPhone", "PreLoginResultListener onTokenFailed = $s")
                        // 预取号失败
                    }
                })
            }
            // The lambda's context parameter shadows the popup's context. startActivity is called
            // on the popup's context, while the Intent is built from the SDK-supplied one.
            authHelper.setUIClickListener(AuthUIControlClickListener { code, context, jsonObj ->
                if (code == "700001") {
                    alicomAuthHelper?.hideLoginLoading()
                    alicomAuthHelper?.quitLoginPage()
                    this@BindPhoneWindow.context.startActivity(Intent(context, BindPhoneActivity::class.java))
                    dismiss()
                }
            })
        }
    }

    override fun onShow() {
        super.onShow()
        Log.e("bindPhone", "onShow window = $this")
    }

    /**
     * Earlier custom views and XML registrations are removed first, so repeated confirm clicks do
     * not stack duplicate views on the SDK dialog.
     */
    internal fun buildAuthDialog() {
        alicomAuthHelper?.let { authHelper ->
            authHelper.removeAuthRegisterXmlConfig()
            authHelper.removeAuthRegisterViewConfig()

            authHelper.addAuthRegisterXmlConfig(AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_port_dialog_action_bar, object : AbstractPnsViewDelegate() {
                    override fun onViewCreated(view: View) {
                        findViewById(com.bytesflow.musicvideoplus.duoshan.R.id.btn_close).setOnClickListener { authHelper.quitLoginPage() }
                    }
                })
                .build())

            // This configures the SDK page's texts, privacy link, offsets, sizes and background
            // drawables by name. The dialog-specific settings are added when the config is applied
            // below.
            val builder = AuthUIConfig.Builder()
                    .setAppPrivacyOne("《APP用户协议》", PROTOCOL_ADDR_USER)
                    .setWebNavColor(Color.BLACK)
                    .setWebViewStatusBarColor(Color.BLACK)
                    .setNumFieldOffsetY(20)
                    .setLogBtnOffsetY(80)
                    .setSwitchOffsetY(140)
                    .setLogBtnHeight(40)
                    .setLogBtnTextSize(15)
                    .setSwitchAccTextSize(14)
                    .setNavReturnHidden(true)
                    .setLogBtnText("本机号码一键绑定")
                    .setSwitchAccText("绑定其他手机号码")
                    .setLogBtnTextColor(ContextCompat.getColor(context, R.color.white))
                    .setPageBackgroundPath("dialog_page_background")
                    .setLogBtnBackgroundPath("login_button_background")
                    .setVendorPrivacyPrefix("《")
                    .setSloganHidden(true)
                    .setVendorPrivacySuffix("》")
            // The dialog width is 85% of the screen width in dp. For example, 1080 px at density 3
            // gives 360 dp, and 360 × 0.85 = 306.
            authHelper.setAuthUIConfig(builder
                    .setDialogWidth((CommonUtil.px2dip(context, App.get().screenWidth.toFloat()) * 0.85f).toInt())
                    .setDialogHeight(320)
                    .setDialogBottom(false)
                    .setDialogAlpha(0.5f)
                    .setCheckboxHidden(true)
                    .setWebNavTextSize(0)
                    .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .create()
            )
        }
    }

    private val isAuthSecretAvailable: Boolean get() = AppConstants.get().phoneNumberAuthSecret.isNotEmpty()

    /**
     * Closing the popup by any route also hides the SDK loading state and closes its page, so the
     * SDK UI is never left open on its own.
     */
    override fun onDismiss() {
        super.onDismiss()
        alicomAuthHelper?.hideLoginLoading()
        alicomAuthHelper?.quitLoginPage()
    }

    /**
     * This layout must contain the bind_phone_content, bind_phone_cancel and bind_phone_confirm
     * views that onCreate looks up.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.layout_window_bind_phone
    }

}
