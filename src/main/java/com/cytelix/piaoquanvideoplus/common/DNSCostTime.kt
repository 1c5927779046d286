package com.cytelix.piaoquanvideoplus.common

/**
 * Holds one DNS timing sample. Nothing here computes it.
 */
data class DNSCostTime(
    // 经过的总时间，单位ms
    val duration: Long,
    // 请求的hostName
    val hostName: String,
    // 网络类型，如WIFI、4G、3G等
    val networkType: String,
    // http dns or 本地 dns
    val dnsResult: String
)
