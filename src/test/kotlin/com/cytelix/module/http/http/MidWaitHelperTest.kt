/*
 * Checks the queue of waiting requests: a request asked to wait is queued, otherwise it runs at
 * once. executeWaitMidRequests runs the queue in order and empties it, and clearWaitMidRequest
 * drops it. The queue is shared state, so tearDown clears it after each test.
 */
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

        // With false the block runs immediately and is not queued, so it lands before the queued
        // ones.
        waitMidIfNecessary(false) { ran += "now" }
        assertEquals(listOf("now"), ran)

        executeWaitMidRequests()
        // The second run finds the queue empty, so nothing runs twice.
        executeWaitMidRequests()
        assertEquals(listOf("now", "first", "second"), ran)
    }

    @Test
    fun aRequestQueuedByAnotherThreadWhileTheQueueRunsIsKeptForTheNextRun() {
        val ran = mutableListOf<String>()
        waitMidIfNecessary(true) {
            ran += "first"
            // join ensures "late" is queued while "first" is still running. That request is held
            // for the next run, not the current one.
            Thread { waitMidIfNecessary(true) { ran += "late" } }.apply { start() }.join()
        }
        waitMidIfNecessary(true) { ran += "second" }

        executeWaitMidRequests()
        assertEquals(listOf("first", "second"), ran)
        executeWaitMidRequests()
        assertEquals(listOf("first", "second", "late"), ran)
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
