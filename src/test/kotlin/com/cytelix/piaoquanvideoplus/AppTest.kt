/*
 * Runs under the app's own App class, which registers the HTTP provider at start. A real
 * commonReport is sent to the local server, and the test checks that the fields the app adds on
 * every request come from that App instance: appType, session ids and machine code.
 */
package com.cytelix.piaoquanvideoplus

import com.cytelix.module.http.HttpModuleGlobal
import com.cytelix.module.http.http.HttpService
import com.cytelix.piaoquanvideoplus.api.CommonApi
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.stub.apiserver.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun startedAppStampsItsCommonParamsOnARealRequest() {
        val app = App.get()
        // Proves that App, not a test double, registered the provider.
        assertSame(app, HttpModuleGlobal.provider.getApplicationContext())

        // As CommonService.commonReport sends it (that service waits for util/ExtendsKt).
        val response = HttpService.createApi(CommonApi::class.java, "https://common.videoapp.example/commonapi/", true)
            .commonReport(30, 100, "{\"objectType\":\"loginButton\"}", "", "loginPage")
            .toBlocking().first()
        // The test expects a reply code of 0.
        assertEquals(0, response.code)

        // Reports are written from the server's threads, so the last one is read while holding the
        // Store lock.
        val sent = synchronized(Store) { Store.reports.last() }
        assertEquals("{\"objectType\":\"loginButton\"}", sent["eventData"])
        assertEquals(AppConstants.appType().toString(), sent["appType"])
        assertEquals(app.sessionId, sent["sessionId"])
        assertEquals(app.subSessionId, sent["subSessionId"])
        // The machine code must match what MidUtils derives for this app.
        assertEquals(MidUtils.getUniqueID(app), sent["machineCode"])
    }
}
