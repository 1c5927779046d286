package com.cytelix.piaoquanvideoplus.bean

/**
 * 类描述：价格信息
 */
data class ChargeDetail(
    val allowIosPlay: Int,
    val charge: Int,
    val pay: Int,
    val price: Int,
    val priceDesc: String
)
