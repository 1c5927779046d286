/*
 * Registers an HTTP module provider like the app's own, with user 5, then sends commonReport
 * through HttpService.createApi and reads what the local server's Store recorded. The checks cover
 * the path, the form fields, fields added by the interceptor, and form values containing "+" and
 * "%" arriving unchanged.
 */
package com.cytelix.piaoquanvideoplus

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cytelix.module.http.HttpModuleGlobal
import com.cytelix.module.http.bean.HttpCommonParams
import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.provider.HttpModuleProvider
import com.cytelix.piaoquanvideoplus.api.CommonApi
import com.cytelix.stub.apiserver.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's clients, through HttpService.createApi and the setting pq.api.base, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiStandInTest {
    @get:Rule
    val api = ApiServerRule()

    /** What App registers (its provider is private): a logged-in user 5. */
    @Before
    fun registerProvider() {
        // Under the plain Application nothing else registers a provider, so this one supplies the
        // context and the common parameters.
        HttpModuleGlobal.register(object : HttpModuleProvider {
            override fun getApplicationContext(): Context = ApplicationProvider.getApplicationContext()
            override fun onHttpErrorCode(errorCode: Int) {}
            // The third value is the user id that appears as loginUid "5" in the recorded request.
            override fun injectHttpCommonParams() = HttpCommonParams("1", "m1", 5, "t", "s", "ss", "a")
        })
    }

    @Test
    fun createApiReachesTheStandInWithTheCommonFields() {
        // the code's URL names the real host; the setting sends it to the stand-in
        val reply = HttpService.createApi(CommonApi::class.java, "https://common.videoapp.example/commonapi/", true)
            .commonReport(70, 100, "{\"a\":1}", "", "page-x").toBlocking().first()

        assertTrue(reply.isOk)
        // single() also proves that exactly one report was sent.
        val sent = Store.reports.single()
        assertEquals("/commonapi/statistics/uploadLogFromFrontend", sent["path"])
        assertEquals("100", sent["eventId"])
        assertEquals("{\"a\":1}", sent["eventData"])
        // added by TokenInterceptor on the way
        assertEquals("android", sent["platform"])
        assertEquals("5", sent["loginUid"])
    }

    @Test
    fun aFormFieldWithAPlusOrAPercentReachesTheStandInAsWritten() {
        HttpService.createApi(CommonApi::class.java, "https://common.videoapp.example/commonapi/", true)
            .commonReport(70, 100, "{\"a\":\"1+1 100%25\"}", "", "page-x").toBlocking().first()

        // Both "+" and "%25" arrive unchanged, so the form encoding escapes them on the way and
        // the server decodes them back to the same text.
        assertEquals("{\"a\":\"1+1 100%25\"}", Store.reports.single()["eventData"])
    }
}
