package com.cytelix.piaoquanvideoplus.bean

import com.google.gson.annotations.SerializedName

/**
 *@Description: AliOSS-STS-Token
 **/
data class OssStsToken(
    @SerializedName("Hosts") val hosts: Array<String>?,
    @SerializedName("FileName") val fileName:String,
    @SerializedName("Expiration") val expiration: String,
    @SerializedName("Upload") val upload: String,
    @SerializedName("Host") val host: String,
    @SerializedName("SecurityToken") val securityToken: String,
    @SerializedName("Bucket") val bucket: String,
    @SerializedName("AccessKeyId") val accessKeyId: String,
    @SerializedName("AccessKeySecret") val accessKeySecret: String,

    )
