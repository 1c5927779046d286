/*
 * Declares one Retrofit coroutine endpoint that posts a form and returns a wrapped OssStsToken.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.bean.OssStsToken

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiInterface {

    /**
     * Kotlin callers that omit the arguments send type 2 and fileType 1.
     */
    @FormUrlEncoded
    @POST("oss/getStsToken")
    suspend fun getStsToken(
        @Field("type") type: Int = 2,
        @Field("fileType") fileType: Int = 1
    ): CoreResponse<OssStsToken>
}
