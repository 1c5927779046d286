/*
 * Hosts an H5 activity page in a bridge web view and connects it to native payment, login and
 * sharing. onCreate reads the ActivityInfo extra, loads a URL built from it, registers the JS
 * handlers and starts a 500 ms loop that swaps the close icon based on web history. A payment
 * request from the page opens PaymentWindow, then polls the order status through a shared counter
 * and handler until the status is 1. Login requests keep the page's callback so a later EventBus
 * LoginEvent can answer it. onDestroy cancels both handlers and unregisters from EventBus.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.cytelix.module.common.PackageUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.ActivityInfo
import com.cytelix.piaoquanvideoplus.bean.ActivityShareInfo
import com.cytelix.piaoquanvideoplus.common.LoginEvent
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.common.payment.Payment
import com.cytelix.piaoquanvideoplus.common.payment.PaymentWindow
import com.cytelix.piaoquanvideoplus.h5.CommonBridgeWebView
import com.cytelix.piaoquanvideoplus.h5.data.JbResponse
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.util.login
import com.cytelix.piaoquanvideoplus.util.qmui.StatusBarUtil
import kotlinx.android.synthetic.main.activity_red_packet.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RedPacketActivity: BaseActivity() {
    /**
     * Callback from the latest appLogin request; when set, notifyH5Login answers through it
     * instead of calling appLoginCallback on the page.
     */
    private var loginCallBackHandler: CallBackFunction? = null
    /**
     * Polls re-scheduled for the current order; reset to 0 for each new paid order, and polling
     * stops once it reaches 10.
     */
    private var orderDetectCount: Int = 0
    private var orderDetectHandler: Handler = Handler()
    private var pageBackStatusDetectHandler: Handler = Handler()

    private lateinit var activityInfo: ActivityInfo
    private var activityShareInfo: ActivityShareInfo? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_red_packet
    }


    companion object {
        fun launchActivity(context: Context, activityInfo: ActivityInfo, continueJoin: Boolean = false) {
            val intent = Intent(context, RedPacketActivity::class.java)
            intent.putExtra("activityInfo", activityInfo)
            intent.putExtra("continueJoin", continueJoin)
            context.startActivity(intent)
        }
    }

    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra the screen shows a toast and finishes before EventBus registration or
        // page loading happen.
        val info = intent.getParcelableExtra<ActivityInfo>("activityInfo")
        if (info == null) {
            ToastUtil.showToast("活动信息错误，请联系管理员")
            finish()
            return
        }
        activityInfo = info
        val continueJoin = intent.getBooleanExtra("continueJoin", false)
        // Paired with the unregister in onDestroy; lets onLogin receive LoginEvent.
        EventBus.getDefault().register(this)
        StatusBarUtil.setStatusBarLightMode(window)
        common_web_view.setWebViewListener(object : CommonBridgeWebView.WebViewListener {
            override fun onReceivedTitle(title: String?) {
                title?.run {
                    red_packet_title.text = this
                }
            }
        })
        try {
            common_web_view.getInstance()?.loadUrl(
                    buildUrl(
                            info.h5Url,
                            continueJoin
                    )
            )
            close_page_image.setOnClickListener {
                onBackPressed()
            }
            more_image.setOnClickListener {
                ShareThreeDotAction(this).invoke()
            }
            initJsBridge()
            // Starts the self-rescheduling icon loop.
            setBackIconStatus()
        } catch (e: Exception){

        }

    }

    /**
     * Shows the return icon when the web view has history and the close icon otherwise, then
     * re-posts itself every 500 ms until the activity is finishing or the views are null.
     */
    private fun setBackIconStatus() {
        if (!isFinishing && common_web_view != null && close_page_image != null) {
            val webView = common_web_view.getInstance()
            if (webView?.canGoBack() == true) {
                close_page_image.setImageResource(R.mipmap.icon_hbs_return)
            } else {
                close_page_image.setImageResource(R.mipmap.icon_hbs_gbtb)
            }
            pageBackStatusDetectHandler.postDelayed({
                setBackIconStatus()
            }, 500)
        }

    }


    /**
     * Parameters follow a literal '?', and uid is added only when logged in, e.g.
     * base?activityId=7&machineCode=…&versionCode=…&continueJoin=false&uid=….
     */
    private fun buildUrl(baseUrl: String, continueJoin: Boolean): String {
        var url = baseUrl + "?activityId=${activityInfo.appActivityId}&machineCode=${MidUtils.getUniqueID(this)}&versionCode=${PackageUtil.getVersionCode(this)}&continueJoin=$continueJoin"
        if (isLogin()) {
            url += "&uid=${getCurrentUser()?.uid}"
        }
        Log.e(TAG, "h5 url = $url")
        return url
    }

    /**
     * Each call waits 500 ms and then requests the status. Status 1 runs orderTakeEffect; any
     * other value re-schedules while orderDetectCount < 10. Starting from 0, that gives at most 11
     * requests, about 5.5 s of delay plus network time.
     */
    fun checkOrderStatusAfterPayment(orderId: String, orderTakeEffect: ()->Unit) {
        Log.e(TAG, "orderId = $orderId , orderDetectCount = ${orderDetectCount}")
        orderDetectHandler.postDelayed({
            rxManager.add(RequestService.getInstance().getOrderStatus(orderId).subscribe(object : BaseResponseSubscriber<Int>(true) {

                override fun responseOnNext(orderStatus: Int) {
                    Log.e(TAG, "orderId = $orderId , orderStatus = $orderStatus")
                    if (orderStatus == 1){
                        /**
                         * 订单处理成功
                         */
                        orderTakeEffect.invoke()
                    } else {
                        if (orderDetectCount < 10){
                            orderDetectCount++
                            checkOrderStatusAfterPayment(orderId, orderTakeEffect)
                        }
                    }
                }
            }))
        }, 500)

    }

    private fun initJsBridge() {
        common_web_view.getInstance()?.registerHandler("appPayment"){ data, function ->
            Log.e(TAG, "appPayment data = $data")
            // The bridge call is acknowledged at once, before the data is parsed or the payment
            // starts.
            function.onCallBack(JbResponse.success())
            data?.takeIf { it.isNotEmpty() }?.let {
                val h5PaymentParams = Gson().fromJson(it, H5PaymentParams::class.java)
                // A non-positive price stops here with a toast and no payment window.
                if (h5PaymentParams.price <= 0){
                    ToastUtil.showToast("商品价格异常")
                    return@registerHandler
                }
                val paymentOptions = Payment.getPaymentOptions(h5PaymentParams)
                PaymentWindow.show(this, paymentOptions) { orderId ->
                    Log.e(TAG, "支付成功 订单ID: $orderId")
                    if (orderId == h5PaymentParams.discountDesc) {
                        //订单Id与discountDesc相同时直接通知支付成功
                        common_web_view.getInstance()?.callHandler("paySuccessCallback", JbResponse.success(), CallBackFunction { })
                    } else {
                        // Resets the budget and drops pending polls from an earlier payment, so
                        // only this order is polled.
                        orderDetectCount = 0
                        orderDetectHandler.removeCallbacksAndMessages(null)
                        checkOrderStatusAfterPayment(orderId) {
                            common_web_view.getInstance()?.callHandler("paySuccessCallback", JbResponse.success(), CallBackFunction { })
                        }
                    }

                }
            }
        }
        common_web_view.getInstance()?.registerHandler("appLogin") { data, function ->
            loginCallBackHandler = function
            // If already logged in, the page is answered right away; otherwise the answer comes
            // later through onLogin after the login flow.
            if (isLogin()) {
                notifyH5Login()
            } else {
                login("shanyinApp-h5")
            }
        }
        common_web_view.getInstance()?.registerHandler("appShare") { data, function ->
            showActivityShareWindow(this, "shanyinApp_playActivity_invite")
            // The reply is sent after the share window is requested.
            function.onCallBack(JbResponse.success())
        }

        /**
         * 返回视频播放
         */
        common_web_view.getInstance()?.registerHandler("appGotoPlayVideo") { data, function ->
            function.onCallBack(JbResponse.success())
            // Acknowledged first so the page receives its reply before the activity closes.
            finish()
        }

    }



    /**
     * Does nothing when there is no current user. The stored appLogin callback is preferred and is
     * not cleared, so later calls also reply through it. The page-side appLoginCallback is used
     * only when no request is pending.
     */
    private fun notifyH5Login() {
        getCurrentUser()?.run {
            val h5UserInfo = H5UserInfo(
                    this.uid,
                    this.accessToken,
                    this.avatarUrl,
                    this.nickName,
                    MidUtils.getUniqueID(this@RedPacketActivity)
            )
            loginCallBackHandler?.run {
                onCallBack(JbResponse.success(h5UserInfo))
                return
            }
            common_web_view.getInstance()?.callHandler("appLoginCallback", JbResponse.success(h5UserInfo), CallBackFunction { })

        }
    }

    /**
     * Back steps through web history first and leaves the screen only when the page has none.
     */
    override fun onBackPressed() {

        if (common_web_view.getInstance()?.canGoBack() == true) {
            common_web_view.getInstance()?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Notifies the page first, then runs the doAfterLogin hook.
     */
    @Subscribe
    fun onLogin(loginEvent: LoginEvent) {
        notifyH5Login()
        doAfterLogin.invoke()
    }

    /**
     * Cancels the polling and icon loops so they don't touch a destroyed activity. It also drops
     * the hook and the callback so they aren't held past this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        orderDetectHandler.removeCallbacksAndMessages(null)
        pageBackStatusDetectHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        doAfterLogin = {}
        loginCallBackHandler = null
    }

    /**
     * Hook run on each LoginEvent after the page is notified; other code in the module can set it,
     * and onDestroy resets it to a no-op.
     */
    internal var doAfterLogin: () -> Unit = {}
}
