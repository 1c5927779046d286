/*
 * Groups product, price and discount values with defaults; only the discount fields can be
 * reassigned.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket

data class H5PaymentParams(
    val productDesc: String = "",
    val price     : Long   = 100,
    val productId: Int = 1,
    var discount : Int = 100,
    var discountDesc: String = ""
)
