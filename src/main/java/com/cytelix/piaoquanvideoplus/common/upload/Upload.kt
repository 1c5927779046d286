/*
 * Builds OSS clients for uploads in two ways. getStsClient points the SDK at a server STS
 * endpoint, so the SDK fetches its own credentials and StsTokenDecoder rewrites each response.
 * getOssClient instead wraps credentials already held in an OssToken. Both clients use the same
 * timeout, concurrency and retry settings, and the constants name file types and upload scenes for
 * callers.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.cytelix.module.http.http.HttpService
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.bean.OssToken
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.util.MidUtils

const val UPLOAD_FILE_TYPE_PIC = 1
const val UPLOAD_FILE_TYPE_VIDEO = 2
const val UPLOAD_FILE_TYPE_VOICE = 3
const val UPLOAD_FILE_TYPE_FILE = 4
const val UPLOAD_FILE_TYPE_GIF = 5

const val UPLOAD_SCENE_VIDEO = 1
const val UPLOAD_SCENE_USER = 2


/**
 * Parameters are concatenated onto url as is, so url must already end in '?' or '&'; the default
 * base in getStsClient ends in '?'.
 */
private fun buildStsTokenUrl(uploadId: String, url: String): String {

    var dir = url + "appType=" + AppConstants.get().appType + "&machineCode=" +
            MidUtils.getUniqueID(App.get())

    // Both getCurrentUser calls are asserted non-null, which relies on isLogin meaning that a
    // current user exists.
    if (isLogin()) {
        dir += "&token=" + getCurrentUser()!!.accessToken + "&loginUid=" +
                getCurrentUser()!!.uid
    }
    dir += "&uploadId=$uploadId"
    return dir
}

/**
 * The SDK requests the built URL itself whenever it needs credentials and hands the body to
 * StsTokenDecoder; ossToken.upload becomes the uploadId parameter.
 */
fun getStsClient(ossToken: OssStsToken, baseUrl: String = "https://api.example/longvideoapi/oss/getStsToken?"): OSSClient {

    val credentialProvider = OSSAuthCredentialsProvider(
        buildStsTokenUrl(ossToken.upload, HttpService.apiUrl(baseUrl))
    ).apply {
        setDecoder(StsTokenDecoder)
    }

    val conf = ClientConfiguration().apply {
        // Timeouts are in milliseconds, so 30 * 1000 gives 30 seconds.
        connectionTimeout = 30 * 1000
        socketTimeout = 30 * 1000
        maxConcurrentRequest = 5
        maxErrorRetry = 2
    }

    // The endpoint is the first accelerated host when one exists, and it can be null if the token
    // has neither hosts nor host.
    return OSSClient(App.get(), getAccHost(ossToken), credentialProvider, conf)
}

/**
 * For example, hosts = [a, b] gives a, while an empty or null hosts list falls back to host.
 */
fun getAccHost(ossToken: OssStsToken): String? {
    ossToken.hosts?.let {
        return if (it.isNotEmpty()) {
            it[0]
        } else
            ossToken.host
    } ?: kotlin.run {
        return ossToken.host
    }
}

fun getOssClient(context: Context, ossToken: OssToken): OSSClient {
    val credentialProvider: OSSCredentialProvider =
        object : OSSFederationCredentialProvider() {
            // Returns the same fixed credentials on every call; an exception while building them
            // is printed and yields null rather than being thrown.
            override fun getFederationToken(): OSSFederationToken? {

                return try {
                    val accessKey = ossToken.accessKeyId
                    val secretKey = ossToken.accessKeySecret
                    val securityToken = ossToken.securityToken
                    OSSFederationToken(accessKey, secretKey, securityToken, ossToken.expiration)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }

    val conf = ClientConfiguration().apply {
        connectionTimeout = 30 * 1000
        socketTimeout = 30 * 1000
        maxConcurrentRequest = 5
        maxErrorRetry = 2
    }

    // Unlike getStsClient, the endpoint comes straight from ossToken.endPoint.
    return OSSClient(context, ossToken.endPoint, credentialProvider, conf)
}
