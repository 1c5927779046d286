package com.cytelix.piaoquanvideoplus.bean

/**
 *@Description: AliOSS-STS-Token
 **/
data class OssStsToken(
    val Hosts: Array<String>?,
    val FileName:String,
    val Expiration: String,
    val Upload: String,
    val Host: String,
    val SecurityToken: String,
    val Bucket: String,
    val AccessKeyId: String,
    val AccessKeySecret: String,

    )
