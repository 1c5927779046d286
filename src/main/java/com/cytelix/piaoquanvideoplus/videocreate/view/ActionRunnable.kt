/*
 * Adapts a Kotlin no-argument lambda to Runnable, so run just calls it.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

internal class ActionRunnable(private val action : () -> Unit) : Runnable {
    override fun run() {
        action.invoke()
    }
}
