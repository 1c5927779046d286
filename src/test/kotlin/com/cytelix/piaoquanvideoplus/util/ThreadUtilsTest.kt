/*
 * Checks where ThreadUtils runs a body. Called on the main thread, runMainThread runs it at once.
 * Called from a thread that runChildThread started, it queues the body on the main looper, where
 * it runs only when the looper is idled. A latch marks the end of the child body, so the checks
 * come after the posting has happened.
 */
package com.cytelix.piaoquanvideoplus.util

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadUtilsTest {

    @Test
    fun mainThreadBodiesRunOnTheMainLooperAndChildBodiesOffIt() {
        // On the main thread the body runs at once.
        var ranInline = false
        ThreadUtils.runMainThread { ranInline = Looper.myLooper() == Looper.getMainLooper() }
        assertTrue(ranInline)

        // From a child thread it is posted to the main looper.
        val childThread = arrayOfNulls<Thread>(1)
        var mainRunThread: Thread? = null
        val childDone = CountDownLatch(1)
        ThreadUtils.runChildThread {
            childThread[0] = Thread.currentThread()
            ThreadUtils.runMainThread { mainRunThread = Thread.currentThread() }
            childDone.countDown()
        }
        // Fails instead of hanging if the child body hasn't finished within 5 seconds.
        assertTrue(childDone.await(5, TimeUnit.SECONDS))
        assertNotSame(Looper.getMainLooper().thread, childThread[0])
        // Still null, because Robolectric's paused main looper runs queued work only when idled.
        assertEquals(null, mainRunThread)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper().thread, mainRunThread)
    }
}
