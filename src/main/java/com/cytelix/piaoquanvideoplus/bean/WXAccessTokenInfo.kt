/*
 * Mutable holder for access and refresh tokens, expiry, openid, scope and unionid.
 */
package com.cytelix.piaoquanvideoplus.bean

data class WXAccessTokenInfo(
    var access_token: String,
    var expires_in: Int,
    var refresh_token: String,
    var openid: String,
    var scope: String,
    var unionid: String
)
