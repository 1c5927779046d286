/*
 * Bundles an order's identifiers, payment status and client payment parameters.
 */
package com.cytelix.piaoquanvideoplus.bean

data class ActivityPaymentInfo(
    val businessOrderId: String,
    val payId: String,
    val payStatus: Int,
    val clientParams: PaymentClientParams
)
