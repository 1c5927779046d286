/*
 * Compares the calling thread's Looper with the main Looper so that view setup fails at once when
 * it runs off the main thread.
 */
package com.cytelix.piaoquanvideoplus.util

import android.os.Looper

/**
 * Guards for the click observables in this package: a view listener may only be set on the main thread.
 */
internal object Preconditions {
    fun checkUiThread() {
        // check throws IllegalStateException naming the thread. A thread with no Looper gets null
        // from myLooper and also fails.
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "Must be called from the main thread. Was: " + Thread.currentThread()
        }
    }
}
