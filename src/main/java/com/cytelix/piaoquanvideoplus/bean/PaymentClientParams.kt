/*
 * Holds signed payment parameters for a client request, read from JSON through Gson.
 */
package com.cytelix.piaoquanvideoplus.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the lowercase keys such as noncestr and prepayid through SerializedName, while
 * signType and sign use their property names.
 */
data class PaymentClientParams(
    @SerializedName(value = "timestamp")
    val timeStamp: String,
    val signType: String,
    val sign: String,
    @SerializedName(value = "noncestr")
    val nonceStr: String,
    @SerializedName(value = "prepayid")
    val prepayId: String,
    @SerializedName(value = "partnerid")
    val partnerId: String,
    @SerializedName(value = "appid")
    val appId: String,
)
