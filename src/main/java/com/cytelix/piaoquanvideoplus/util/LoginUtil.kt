package com.cytelix.piaoquanvideoplus.util

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.lxj.xpopup.XPopup
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.CommonWebViewActivity
import com.cytelix.piaoquanvideoplus.activity.user.LoginActivity
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.bean.FakeUserAccount
import com.cytelix.piaoquanvideoplus.common.LogoutEvent
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR_USER
import com.cytelix.piaoquanvideoplus.common.resetPreferences
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.common.sWxApi
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.database.model.UserModel
import com.cytelix.piaoquanvideoplus.view.CommonExtTipsDialog
import com.cytelix.piaoquanvideoplus.view.popwindow.BindPhoneWindow
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * Loaded once from UserDao when first accessed. Login state changes must update both this field
 * and UserDao.
 */
var currentUser: UserModel? = UserDao.getCurrentUser()

/**
 * The Kotlin callers' form of [currentUser] (Java callers use the property's getter, which has
 * this name on the JVM).
 */
@JvmName("currentUserOrNull")
fun getCurrentUser(): UserModel? = currentUser

var loginCallback: () -> Unit = {}

var bindPhoneCallBack: () -> Unit = {}

var loginPageSource = ""

private var userStatus = 1

/**
 * A stored user without a non-empty access token still counts as logged out.
 */
fun isLogin(): Boolean {
    return currentUser != null && (!TextUtils.isEmpty(currentUser?.accessToken))
}

fun doAfterLogin(context: Context, afterLoginCallBack: () -> Unit) {
    doAfterLogin(context, "", false, "", afterLoginCallBack)
}

/**
 * Only one pending callback is kept. A second call before login finishes replaces the first.
 */
fun doAfterLogin(context: Context, toast: String, isTabLogin: Boolean, pageSource: String, afterLoginCallBack: () -> Unit) {
    if (!isLogin()) {
        LoginActivity.launchActivity(context, true, toast, isTabLogin, pageSource)
        loginCallback = afterLoginCallBack
    } else {
        afterLoginCallBack()
    }
}
fun doAfterLogin(context: Context, toast: String, afterLoginCallBack: () -> Unit) {
    doAfterLogin(context, toast, false, "shanyinApp-fastLogin", afterLoginCallBack)
}

/**
 * The receiver form (`context.doAfterLogin { }`) of [doAfterLogin].
 */
@JvmName("doAfterLoginWith")
fun Context.doAfterLogin(afterLoginCallBack: () -> Unit) {
    doAfterLogin(this, afterLoginCallBack)
}

/**
 * False when there is no user or the phone number is blank.
 */
fun isBindPhone(): Boolean {
    return currentUser?.let {
        it?.phoneNumber.isNullOrBlank().not()
    } ?: false
}

/**
 * A missing user counts as unbound, so the bind popup is shown. As with login, only the latest
 * callback is kept.
 */
fun doAfterBindPhone(context: Context, afterBindPhoneCallBack: () -> Unit) {
    if (currentUser?.phoneNumber.isNullOrBlank()) {
        XPopup.Builder(context)
            .moveUpToKeyboard(false)
            .asCustom(BindPhoneWindow(context))
            .show()
        bindPhoneCallBack = afterBindPhoneCallBack
    } else {
        afterBindPhoneCallBack()
    }
}

fun login(pageSource: String = "") {
    val isWXAppInstalled = sWxApi.isWXAppInstalled
    if (!isWXAppInstalled) {
        ToastUtil.showToast("您还未安装微信客户端！")
    }
    // Kept in a global so the source outlives this call after the auth request is sent.
    loginPageSource = pageSource
    val req = SendAuth.Req()
    req.scope = "snsapi_userinfo"
    req.state = "app_wechat"
    sWxApi.sendReq(req)
}

/**
 * With no user, an empty token is sent. The response body is ignored.
 */
fun reportLogout() {
    rxManager.add(UserService.getInstance()
            .userLogout(currentUser?.accessToken ?: "")
            .subscribe(object : BaseResponseSubscriber<String>() {
                override fun responseOnNext(t: String?) {

                }
            }))
}

/**
 * reportLogout must run before releaseLoginInfo: it reads currentUser?.accessToken, and once the
 * user is cleared it would send an empty token.
 */
fun logout() {
    Log.e("LoginUtil", "logout")
    reportLogout()
    releaseLoginInfo()
    clearFakeAccount()
    EventBus.getDefault().post(LogoutEvent())
    VideoUploadManager.clearAllUpload()
}

/**
 * 清理登陆信息
 */
fun releaseLoginInfo() {
    //本地清除登陆信息
    currentUser = null
    UserDao.clearCurrentUser()
}

fun clearFakeAccount() {
    // Only acts when the fake-account flag is set. These keys are the ones fakeAccount writes.
    if (PrefUtils.getBoolean(App.get(), "IS_FAKE_ACCOUNT", false)) {
        PrefUtils.putBoolean(App.get(), "IS_FAKE_ACCOUNT", false)
        PrefUtils.putString(App.get(), "FAKE_ACCOUNT_MID", "")
        MidUtils.clearMemoryMid()
    }
}

fun fakeAccount(context: Context) {
    //清除全部上传任务
    VideoUploadManager.clearAllUpload()
    rxManager.add(
            UserService.getInstance()
                    .generateVirtualUser()
                    .subscribe(object : BaseResponseSubscriber<FakeUserAccount>(true) {
                        override fun responseOnNext(t: FakeUserAccount) {
                            // This reports logout while currentUser still holds the old token, so
                            // the old session is the one ended. If no user is loaded, the new
                            // account is dropped and nothing below runs.
                            reportLogout()

                            //清除旧用户
                            val user = currentUser ?: return
                            // The same user object is cleared from the DAO, changed in place, then
                            // written back with updateCurrentUser.
                            UserDao.clearCurrentUser()

                            //赋值新用户
                            user.accessToken = t.token
                            user.uid = t.uid
                            user.nickName = t.nickName
                            user.avatarUrl = t.avatarUrl
                            user.phoneNumber = ""

                            MidUtils.clearMemoryMid()
                            PrefUtils.putBoolean(context, "IS_FAKE_ACCOUNT", true)
                            PrefUtils.putString(context, "FAKE_ACCOUNT_MID", t.mid)
                            Log.e("LoginUtil", PrefUtils.getBoolean(context, "IS_FAKE_ACCOUNT", false).toString())
                            UserDao.updateCurrentUser(user)
                            resetPreferences(context)
                            ToastUtil.showToast("虚拟账号创建成功")
                            App.get().isRequestingPermissions = true
                            Handler().postDelayed({
                                App.get().isRequestingPermissions = false
                            }, 1000)
                        }
                    })
    )
}

fun clearLogout(logoutResult: (Boolean) -> Unit) {
    val uniquieID = MidUtils.getUniqueID(App.get())
    // Built as "mock-<current millis>-<unique id>", so each call makes a new value.
    val fakeMid = "mock-" + System.currentTimeMillis() + "-" + uniquieID
    val expireTime = System.currentTimeMillis()
    val calendar = Calendar.getInstance()
    calendar.time = Date()
    // expireTime is now, while expire is 30 calendar years from now, both in epoch millis.
    calendar.add(Calendar.YEAR, 30)
    val time = calendar.time
    val expire = time.time
    val key = "UNION_ID"
    val accessCode = "ACCESS_CODE_PLACEHOLDER"
    val token = currentUser?.accessToken ?: ""
    rxManager.add(
            UserService.getInstance()
                    .addMockData(key, uniquieID, fakeMid, expireTime, expire, accessCode, token)
                    .subscribe(object : BaseResponseSubscriber<Boolean>(true) {
                        // logoutResult runs once per request: with the server's boolean on
                        // success, or false on error.
                        override fun responseOnNext(t: Boolean) {
                            logoutResult(t)
                        }

                        override fun responseOnError(message: String?) {
                            super.responseOnError(message)
                            logoutResult(false)
                        }
                    })
    )
}

fun showProtocolDialog(context: Context, agree: () -> Unit, dissAgree: () -> Unit, cancelable: Boolean = true) {
    var title = "个人信息保护指引"
    var content = "欢迎您使用"
    content += context.getString(R.string.app_name)
    content += "APP，我们非常重视您的个人信息安全和隐私保护。\n请充分阅读并理解"
    val softwareProtocol = context.getString(R.string.software_protocol)
    val userProtocol = context.getString(R.string.user_protocol)
    // 协议链接之前的文字，用于计算高亮区间
    val head = content
    content += softwareProtocol
    content += "和"
    content += userProtocol
    content += "，点击\"同意并继续\"按钮代表你已经同意前述协议及以下约定。"

    val spannableString = SpannableString(content)
    var softwareclickTime = -1L
    // Span offsets come from string lengths. If head is 40 chars and softwareProtocol is 6, this
    // span covers [40, 46). The user span then starts at 47, after the one-char "和".
    spannableString.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            // Clicks within 500 ms of the last accepted one are ignored. The -1 start lets the
            // first click through.
            if (System.currentTimeMillis() - softwareclickTime > 500) {
                softwareclickTime = System.currentTimeMillis()
                CommonWebViewActivity.launchActivity(context, "", PROTOCOL_ADDR)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.LTGRAY
            ds.isUnderlineText = false
        }
    }, (head).length, (head + softwareProtocol).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    val themeColor = ContextCompat.getColor(context, R.color.theme_color)
    spannableString.setSpan(ForegroundColorSpan(themeColor), (head).length, (head + softwareProtocol).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    var userClickTime = -1L
    spannableString.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (System.currentTimeMillis() - userClickTime > 500) {
                userClickTime = System.currentTimeMillis()
                CommonWebViewActivity.launchActivity(context, "",
                        PROTOCOL_ADDR_USER)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.LTGRAY
            ds.isUnderlineText = false
        }
    }, (head + softwareProtocol + "和").length,
            (head + softwareProtocol + "和" + userProtocol).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannableString.setSpan(ForegroundColorSpan(themeColor),
            (head + softwareProtocol + "和").length,
            (head + softwareProtocol + "和" + userProtocol).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    val dialog = CommonExtTipsDialog(context)
    dialog.setTitle(title)
    dialog.setCancel("不同意") {
        dissAgree()
    }
    dialog.setConfirm("同意并继续") {
        agree()
    }
    dialog.show()
    dialog.setCancelTextColor("#999999")
    dialog.setConfirmTextColor(R.color.login_confirm_text)
    dialog.setContentSpannableString(spannableString)
    val content2 = "1.在仅浏览时，我们可能会申请系统权限收集设备信息、日志信息，用于信息推送和安全风控，并申请存储权限，用于下载及缓存相关文件。\n" +
            "2.我们可能会申请位置权限，用于帮助你在发布的信息中展示位置或丰富信息推荐维度。城市/区县位置无需使用位置权限，仅通过ip地址确定“同城”和相关功能中所展示的城市/区县等信息，不会收集精确位置信息。\n" +
            "3.上传权限以及摄像头、麦克风、相册、存储空间、GPS、日历等权限不会强制开启收集信息。\n" +
            "4.为实现信息分享、第三方登录、参加相关活动、综合统计分析等目的所必需，我们节能会调用剪切板并使用与功能相关的最小必要信息（口令、链接、统计参数等）。"
    dialog.setSubContentSpannableString(content2)
    // When cancelable is true, the dialog keeps its default back-press and outside-touch
    // behaviour.
    if (!cancelable){
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }
}

fun syncLoginInfo() {
    currentUser?.let {
        rxManager.add(
                UserService.getInstance().getBaseUserInfo(it.uid)
                        .subscribe(object : BaseResponseSubscriber<UserModel>() {
                            override fun responseOnNext(t: UserModel) {
                                // Only the phone number is copied from the server; other local
                                // fields stay as they are.
                                currentUser?.phoneNumber = t.phoneNumber
                                UserDao.updateCurrentUser(currentUser)
                            }
                        })
        )
    }
}

/**
 * Statuses 1 and 4 count as valid. The field starts at 1, so the user counts as valid until
 * getCurrentUserStatus gets a reply.
 */
fun isUserStatusValid(): Boolean {
    return userStatus == 1 || userStatus == 4
}

fun getCurrentUserStatus() {
    currentUser?.apply {
        rxManager.add(
                UserService.getInstance().getUserStatus(uid)
                        .subscribe(object : BaseResponseSubscriber<Int>() {
                            override fun responseOnNext(t: Int) {
                                // Kept only in memory, so it returns to 1 when the process
                                // restarts.
                                userStatus = t
                            }
                        })
        )
    }
}

var isAgreeProtocol: Boolean
    // False until the setter has stored a value.
    get() = PrefUtils.getBoolean(App.get(), "LOGIN_AGREEMENT", false)
    set(agree) = PrefUtils.putBoolean(App.get(), "LOGIN_AGREEMENT", agree)

val agreeIconRes: Int
    get() = if (isAgreeProtocol) R.mipmap.icon_login_agree else R.mipmap.icon_login_disagree
