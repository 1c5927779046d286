/*
 * Receives the WeChat SDK's callback intent and hands it to sWxApi, which calls back onReq or
 * onResp on this page. Only a PayResp is turned into an order status and posted on the default
 * EventBus, and every path ends in finish(), so the page never stays on screen.
 */
package com.cytelix.piaoquanvideoplus.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cytelix.piaoquanvideoplus.common.payment.Payment
import com.cytelix.piaoquanvideoplus.common.payment.WechatPaymentResult
import com.cytelix.piaoquanvideoplus.common.sWxApi
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat's pay callback page: WeChat starts it with the answer to the PayReq that Payment.wechatPay
 * sent. The answer goes out as a WechatPaymentResult (the order status codes of Payment, with the
 * prepayId of the paid order) to the payment window waiting for it, and the page closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sWxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so a later getIntent() returns the callback being handled
        // rather than the one the page was first started with.
        setIntent(intent)
        sWxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is PayResp) {
            // ERR_OK maps to success and a user cancel maps to closed. Every other code, including
            // errors the SDK adds later, counts as a failed payment.
            val resultCode = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> Payment.ORDER_STATUS_PAY_SUCCESS
                BaseResp.ErrCode.ERR_USER_CANCEL -> Payment.ORDER_STATUS_PAY_CLOSED
                else -> Payment.ORDER_STATUS_PAY_FAIL
            }
            // Sent only for pay answers. Any other response type just closes the page without an
            // event.
            EventBus.getDefault().post(WechatPaymentResult(resultCode, resp.prepayId))
        }
        finish()
    }
}
