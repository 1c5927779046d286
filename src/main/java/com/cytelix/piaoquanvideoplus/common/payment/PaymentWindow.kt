/*
 * A bottom popup that shows a product's price, with an optional discount, and takes the user
 * through payment. On confirm, a zero price finishes at once; any other price asks the server for
 * an order, then starts WeChat Pay with the returned client parameters. The WeChat result comes
 * back as an EventBus event and is matched against the stored order before paySuccessCallback
 * receives the business order id. onCreate registers for events and creates the RxManager, and
 * doAfterDismiss undoes both, so the window only listens while it is shown.
 */
package com.cytelix.piaoquanvideoplus.common.payment

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.ActivityPaymentInfo
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PaymentWindow(
    context: Context,
    private var paymentOptions: Payment.PaymentOptions,
    private var paySuccessCallback: (orderId: String) -> Unit
) :
    BottomPopupView(context) {

    /**
     * Created in onCreate and cleared in doAfterDismiss, so a payment request still running when
     * the window closes has its subscription dropped.
     */
    private lateinit var rxManager: RxManager

    //买入发布类型支付返回的数据
    private var activityPaymentInfo: ActivityPaymentInfo? = null

    //是否已经请求发布类型支付
    private var isRequestPayment = false

    override fun onCreate() {
        super.onCreate()

        // Without this registration onWechatPaymentResult never fires; it must stay paired with
        // the unregister in doAfterDismiss.
        EventBus.getDefault().register(this)
        rxManager = RxManager()
        findViewById<ImageView>(R.id.payment_window_close_image).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.payment_window_title_text)
            .setText(paymentOptions.productDesc)
        findViewById<TextView>(R.id.payment_window_money_number_text)
            .setText(Utils.formatMoneyDisplay(getRealPaymentPrice()))
        // discount is a percentage of price; below 100 the struck-through original price and the
        // discount text are revealed, otherwise those views keep their layout defaults.
        if (paymentOptions.discount < 100) {
            findViewById<TextView>(R.id.payment_window_origin_price_text)
                .paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            findViewById<TextView>(R.id.payment_window_origin_price_text)
                .setText("${Utils.formatMoneyDisplay(paymentOptions.price)}元")
            findViewById<TextView>(R.id.payment_window_discount_desc_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.payment_window_discount_desc_text)
                .setText(paymentOptions.discountDesc)
            findViewById<LinearLayout>(R.id.payment_window_origin_price_container).visibility =
                View.VISIBLE
        }

        findViewById<FrameLayout>(R.id.payment_window_confirm_button).setOnClickListener {
            // A price that truncates to zero skips the server and WeChat entirely, e.g. price 50
            // at discount 1 gives 50*1/100 = 0.
            if (getRealPaymentPrice() == 0L) {
                dismiss()
                paySuccessCallback(paymentOptions.discountDesc)
            } else {
                preparePayment()
            }
        }
    }

    /**
     * Long integer arithmetic truncates, e.g. price 1999 at discount 85 gives 169915/100 = 1699.
     */
    private fun getRealPaymentPrice(): Long {
        return paymentOptions.price * paymentOptions.discount / 100
    }

    private fun preparePayment() {
        // Guards against repeat taps: the flag is raised by setPayButtonStatus(true) below and
        // lowered when the request completes, so only one order request runs at a time.
        if (isRequestPayment) return

        setPayButtonStatus(true)
        rxManager.add(
            RequestService.getInstance()
                .payActivityMoney(
                    3, 1, paymentOptions.productId, getRealPaymentPrice()
                )
                .subscribe(object : BaseResponseSubscriber<ActivityPaymentInfo>() {

                    override fun responseOnNext(activityPaymentInfo: ActivityPaymentInfo) {
                        // Kept so onWechatPaymentResult can compare the returned prepayId and
                        // report this order's businessOrderId.
                        this@PaymentWindow.activityPaymentInfo = activityPaymentInfo
                        Payment.wechatPay(
                            buildPaymentParams(
                                activityPaymentInfo
                            )
                        )
                    }

                    override fun responseOnError(message: String) {
                        super.responseOnError(message)
                        ToastUtil.showToast(message)
                    }

                    // Restores the confirm text and clears isRequestPayment so the user can try
                    // again.
                    override fun requestComplete() {
                        super.requestComplete()
                        setPayButtonStatus(false)
                    }
                })
        )
    }

    /**
     * 发起微信支付后支付结果
     */
    @Subscribe
    fun onWechatPaymentResult(wechatPaymentResult: WechatPaymentResult) {
        // Any other resultCode is ignored and the window stays open.
        if (wechatPaymentResult.resultCode == 1) {
            //发起支付时提供的订单prepayId等于微信回调时的订单id时执行回调
            if (wechatPaymentResult.prePayId == activityPaymentInfo?.clientParams?.prepayId) {
                paySuccessCallback(activityPaymentInfo!!.businessOrderId)
            }
            dismiss()
        }

    }

    /**
     * The parameter shadows the field of the same name; the last line writes it through to the
     * field that preparePayment checks.
     */
    private fun setPayButtonStatus(isRequestPayment: Boolean) {
        if (isRequestPayment) {
            findViewById<ProgressBar>(R.id.loading_progress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.payment_window_confirm_text).visibility = View.GONE
        } else {
            findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            findViewById<TextView>(R.id.payment_window_confirm_text).visibility = View.VISIBLE
        }
        this.isRequestPayment = isRequestPayment
    }

    /**
     * Requires clientParams to be non-null; each !! throws NullPointerException otherwise.
     */
    private fun buildPaymentParams(activityPaymentInfo: ActivityPaymentInfo): Payment.PaymentParams {
        return Payment.PaymentParams(
            activityPaymentInfo.clientParams!!.partnerId,
            activityPaymentInfo.clientParams!!.prepayId,
            activityPaymentInfo.clientParams!!.nonceStr,
            activityPaymentInfo.clientParams!!.timeStamp,
            activityPaymentInfo.clientParams!!.sign
        )
    }

    /**
     * Undoes onCreate's setup so a dismissed window neither receives payment events nor keeps
     * request subscriptions.
     */
    override fun doAfterDismiss() {
        super.doAfterDismiss()
        EventBus.getDefault().unregister(this)
        rxManager.clear()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_payment_window
    }

    companion object {
        /**
         * Entry point: builds the popup with a shadowed background and shows it immediately.
         */
        fun show(
            context: Context,
            paymentOptions: Payment.PaymentOptions,
            paySuccessCallback: (orderId: String) -> Unit
        ) {
            XPopup.Builder(context)
                .hasShadowBg(true)
                .asCustom(
                    PaymentWindow(
                        context,
                        paymentOptions,
                        paySuccessCallback
                    )
                )
                .show()
        }
    }
}
