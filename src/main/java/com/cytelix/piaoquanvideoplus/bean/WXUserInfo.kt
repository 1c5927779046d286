/*
 * Mutable user record: openid, nickname, numeric sex, province, city, country, headimgurl,
 * unionid.
 */
package com.cytelix.piaoquanvideoplus.bean

data class WXUserInfo(
    var openid: String,
    var nickname: String,
    var sex: Int,
    var province: String,
    var city: String,
    var country: String,
    var headimgurl: String,
    var unionid: String
)
