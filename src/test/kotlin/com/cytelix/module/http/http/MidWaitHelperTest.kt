package com.cytelix.module.http.http

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class MidWaitHelperTest {

    @After
    fun tearDown() = clearWaitMidRequest()

    @Test
    fun requestsWaitWhilePermissionsAreAskedThenRunInOrderOnce() {
        val ran = mutableListOf<String>()
        waitMidIfNecessary(true) { ran += "first" }
        waitMidIfNecessary(true) { ran += "second" }
        assertEquals(emptyList<String>(), ran)

        waitMidIfNecessary(false) { ran += "now" }
        assertEquals(listOf("now"), ran)

        executeWaitMidRequests()
        executeWaitMidRequests()
        assertEquals(listOf("now", "first", "second"), ran)
    }

    @Test
    fun clearDropsQueuedRequests() {
        var ran = false
        addWaitMidRequest { ran = true }
        clearWaitMidRequest()
        executeWaitMidRequests()
        assertEquals(false, ran)
    }
}
