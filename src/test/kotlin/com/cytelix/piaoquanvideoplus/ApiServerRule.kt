package com.cytelix.piaoquanvideoplus

import com.cytelix.stub.apiserver.ApiServer
import org.junit.rules.ExternalResource

/**
 * Points the app at the API server stand-in (stubs/api-server) for each test, with the store back at its seed
 * data:  @get:Rule val api = ApiServerRule()   then  api.base  is the server's URL.
 */
class ApiServerRule : ExternalResource() {
    lateinit var base: String

    override fun before() {
        base = ApiServer.start()
        ApiServer.reset()
    }
}
