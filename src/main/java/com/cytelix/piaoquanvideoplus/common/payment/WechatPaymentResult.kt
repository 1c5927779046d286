package com.cytelix.piaoquanvideoplus.common.payment

/**
 * 微信支付回调结果（EventBus 事件）：resultCode 为 1 表示支付成功，prePayId 为该次支付的订单 prepayId。
 */
data class WechatPaymentResult(val resultCode: Int, val prePayId: String?)
