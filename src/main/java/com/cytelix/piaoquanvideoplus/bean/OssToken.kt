package com.cytelix.piaoquanvideoplus.bean

/**
 *@Description: Ali OSS Token
 **/
data class OssToken (
    val accessKeyId:String,
    val securityToken:String,
    val endPoint:String,
    val bucketName:String,
    val accessKeySecret:String,
    val uploadDomain:String,
    val objectKey:String,
    val expiration:String
        )
