/*
 * Starts the local API server before each test and resets its data to the seed. When the test app
 * is App, it signs out any user left from an earlier test and gives the device an android id.
 * waitFor then drives the main looper until a test's condition holds or the time runs out.
 */
package com.cytelix.piaoquanvideoplus

import android.os.Looper
import com.cytelix.stub.apiserver.ApiServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Points the app at the API server stand-in (stubs/api-server) for each test, with the store back at its seed
 * data:  @get:Rule val api = ApiServerRule()   then  api.base  is the server's URL.
 */
class ApiServerRule : ExternalResource() {
    lateinit var base: String

    override fun before() {
        // start gives the server's base URL, and reset then restores the seed data.
        base = ApiServer.start()
        ApiServer.reset()
        // The store is back at its seed: a user signed in by an earlier test (the app keeps it in a
        // static) holds a token this store never gave out, so each test starts signed out (tests of the
        // plain Application never sign in).
        if (org.robolectric.RuntimeEnvironment.getApplication() is App) com.cytelix.piaoquanvideoplus.util.releaseLoginInfo()
        // A device has an android id; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(App.get().contentResolver, android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    }

    /**
     * Runs the main looper until [done] holds (replies come back on the main thread through
     * schedulersAndHandleResult), failing after [timeoutMs]. With the choreographer paused (a screen
     * with an endless animation would keep idle() drawing frames for ever) the clock moves on instead.
     */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the API server stand-in" }
            // While the choreographer is paused, idleFor moves the clock on by 10 ms so that
            // delayed messages run. Otherwise idle() runs only the work that is due now.
            if (ShadowChoreographer.isPaused()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            else shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives the server's threads time to answer before the condition is
            // checked again.
            Thread.sleep(10)
        }
    }
}
