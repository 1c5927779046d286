/*
 * Turns the raw body that the OSS SDK's auth credentials provider fetched into the credential JSON
 * that the SDK reads. The body is parsed as a CoreResponse, its result is re-serialized and read
 * back as an OssStsToken, and the key fields are copied into a new object.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.google.gson.Gson
import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

/*
 * Unwraps the STS token from the server's CoreResponse and rewrites it
 * into the JSON format the OSS SDK expects.
 */
internal object StsTokenDecoder : OSSAuthCredentialsProvider.AuthDecoder {
    override fun decode(authInfo: String?): String {

        // The cast is unchecked: Gson sees only the raw CoreResponse class, so result is filled
        // with generic JSON structures rather than an OssStsToken.
        val coreResponse: CoreResponse<OssStsToken> =
            Gson().fromJson(authInfo, CoreResponse::class.java) as CoreResponse<OssStsToken>

        val gson1: Gson = Gson()
        val gson2: Gson = Gson()
        // Round-trips result through JSON text so that the typed adapter below can build a real
        // OssStsToken from it.
        val str = gson2.toJson(coreResponse.result)
        val stringJSONObjectMap = str.toByteArray()
        val t = ByteArrayInputStream(stringJSONObjectMap)
        val reader2 =
            gson1.newJsonReader(InputStreamReader(t, Charset.forName("UTF-8")))  // 创建Json的输入流串
        val stringJSONObjectTypeAdapter =
            gson1.getAdapter(object : com.google.gson.reflect.TypeToken<OssStsToken>() {})
        val resp = stringJSONObjectTypeAdapter.read(reader2)

        return JSONObject().apply {
            // StatusCode is always written as 200, whatever the server response held.
            put("StatusCode", 200)
            put("AccessKeyId", resp.accessKeyId)
            put("AccessKeySecret", resp.accessKeySecret)
            put("SecurityToken", resp.securityToken)
            put("Expiration", resp.expiration)
        }.toString()

    }
}
