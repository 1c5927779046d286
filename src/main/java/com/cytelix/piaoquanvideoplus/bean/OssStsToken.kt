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

    ) {
    /** The forms the uploaders read (the JSON names stay capitalised). */
    val fileName: String get() = FileName
    val bucket: String get() = Bucket
}
