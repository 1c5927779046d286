package com.cytelix.piaoquanvideoplus.view.ext

import android.view.View

private val lastClickTimes = java.util.WeakHashMap<View, Long>()

/**
 * Click listener that ignores further clicks on the same view within [delay] ms of the last one
 * it let through, so a double tap starts an action once.
 */
fun <T : View> T.clickWithTrigger(delay: Long = 600, block: (T) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        val last = lastClickTimes[this] ?: 0L
        if (now - last >= delay) {
            lastClickTimes[this] = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}
