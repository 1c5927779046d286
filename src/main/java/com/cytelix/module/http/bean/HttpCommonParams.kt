package com.cytelix.module.http.bean

//公共参数
data class HttpCommonParams(
    val appType: String,
    val machineCode: String,
    val loginUid: Int,
    val token: String,
    val sessionId: String,
    val subSessionId: String,
    val androidId: String
)
