/*
 * Holds the codes for payment type, order status and product type, and turns H5 payment parameters
 * into PaymentOptions. wechatPay copies the server-issued prepay fields and the app id into a
 * PayReq. It then sends the request through the shared sWxApi, so the first call may also create
 * and register that handle.
 */
package com.cytelix.piaoquanvideoplus.common.payment

import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.common.sWxApi
import com.cytelix.piaoquanvideoplus.h5.redpacket.H5PaymentParams
import com.tencent.mm.opensdk.modelpay.PayReq

object Payment {
    const val PAYMENT_TYPE_WECHAT = 1
    const val PAYMENT_TYPE_ALIPAY = 2

    //支付状态 0=待支付 1支付成功 2=支付失败 3=支付关闭 4=退款
    const val ORDER_STATUS_UN_PAY = 0
    const val ORDER_STATUS_PAY_SUCCESS = 1
    const val ORDER_STATUS_PAY_FAIL = 2
    const val ORDER_STATUS_PAY_CLOSED = 3
    const val ORDER_STATUS_REFUND = 4

    const val PRODUCT_TYPE_PURCHASE_VIDEO = 1
    const val PRODUCT_TYPE_REWARD_VIDEO = 2
    const val PRODUCT_TYPE_APPLY_ACTIVITY = 3

    /**
     * Copies field by field, so the H5 discount always replaces the default of 100.
     */
    fun getPaymentOptions(h5PaymentParams: H5PaymentParams): PaymentOptions{
        return PaymentOptions(
            h5PaymentParams.productDesc,
            h5PaymentParams.price,
            h5PaymentParams.productId,
            h5PaymentParams.discount,
            h5PaymentParams.discountDesc
        )
    }


    /**
     * discount is 100 only when a caller leaves it out.
     */
    data class PaymentOptions(
        val productDesc: String,
        val price: Long,
        val productId: Int,
        val discount: Int=100,
        val discountDesc: String)

    /**
     * These values go into PayReq unchanged, so the sign must have been computed over exactly
     * these fields.
     */
    data class PaymentParams(
        val partnerId: String,
        val prepayId: String,
        val nonceStr: String,
        val timeStamp: String,
        val sign: String
    )

    /**
     * Lets Java code call Payment.wechatPay directly, without going through Payment.INSTANCE.
     */
    @JvmStatic
    fun wechatPay(paymentParams: PaymentParams){
        val req = PayReq()
        req.appId = AppConstants.get().wxAppId
        req.partnerId = paymentParams.partnerId
        req.prepayId = paymentParams.prepayId
        /**
         * Fixed package value that WeChat app payment expects.
         */
        req.packageValue = "Sign=WXPay"
        req.nonceStr = paymentParams.nonceStr
        req.timeStamp = paymentParams.timeStamp
        req.sign = paymentParams.sign

        /**
         * Only hands the request to WeChat. The payment result is not returned here.
         */
        sWxApi.sendReq(req)
    }
}
