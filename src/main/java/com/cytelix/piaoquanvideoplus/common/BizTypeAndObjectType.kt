package com.cytelix.piaoquanvideoplus.common

/**
 * The ext data of a button/page report: what was acted on and what happened ("buttonClick",
 * "pageView", ...). Sent as JSON.
 */
data class BizTypeAndObjectType @JvmOverloads constructor(
    var objectType: String = "",
    var businessType: String = "",
    var objectId: String? = null,
    var rootPageSource: String? = null
)
