/*
 * Checks two things the app sends to the server: each vendor channel's push token and the launch
 * report. Each test calls the app code, polls the Store of the API server rule with api.waitFor
 * until the record appears, and then checks its fields. Store is always read under its own lock.
 */
package com.cytelix.piaoquanvideoplus.push

import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.common.getAppLaunchReportParams
import com.cytelix.piaoquanvideoplus.common.reportLaunchAction
import com.cytelix.stub.apiserver.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushTokenAndLaunchReportTest {
    @get:Rule
    val api = ApiServerRule()

    /**
     * Copies the pushDevices table while holding the Store lock, so the list searched afterwards
     * can't change under it.
     */
    private fun devices() = synchronized(Store) { Store.table("pushDevices").toList() }

    @Test
    fun theVendorsTokensReachThePushCenter() {
        registerPush(App.get())
        // containsAll makes the wait independent of the order in which the three brands' rows
        // arrive.
        api.waitFor { devices().map { it.get("brand").asString }.containsAll(listOf("OP_TYPE", "VIVO_TYPE", "HW_TYPE")) }
        val oppo = devices().first { it.get("brand").asString == "OP_TYPE" }
        assertTrue(oppo.get("registerId").asString.startsWith("heytap-"))
        // For the OP_TYPE row, deviceToken must be the same JSON value as registerId.
        assertEquals(oppo.get("registerId"), oppo.get("deviceToken"))
    }

    @Test
    fun theLaunchReportReachesTheServerWithTheSessionIds() {
        val app = App.get()
        // Builds the launch parameters with true and sends them. The report found must then carry
        // the session ids of the same App.
        reportLaunchAction(getAppLaunchReportParams(app, true))
        api.waitFor { synchronized(Store) { Store.reports.any { it["eventId"] == "1122" } } }
        // Reads the report again under the lock once the wait has seen it there.
        val sent = synchronized(Store) { Store.reports.first { it["eventId"] == "1122" } }
        assertEquals("60", sent["logType"])
        assertEquals(app.sessionId, sent["sessionId"])
        assertEquals(app.subSessionId, sent["subSessionId"])
        // extParams is checked only as text that contains the key coldLaunchType; it is not
        // parsed.
        assertTrue(sent["extParams"]!!.contains("coldLaunchType"))
    }
}
