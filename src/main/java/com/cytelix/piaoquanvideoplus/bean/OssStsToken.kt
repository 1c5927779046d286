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
    /** The forms the uploaders read (the JSON names stay capitalised; these getters are renamed so
     *  they don't clash with theirs). */
    val fileName: String @JvmName("fileName") get() = FileName
    val bucket: String @JvmName("bucket") get() = Bucket
}
