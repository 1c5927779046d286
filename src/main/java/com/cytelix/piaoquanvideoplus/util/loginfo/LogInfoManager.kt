/*
 * A single shared instance runs logcat as a child process on a daemon thread named LogInfoManager.
 * Each output line is parsed with LogLine.parse, and every listener is called with a one-element
 * list on that thread. start does nothing while the reader field is set. stop destroys the process
 * and clears both fields so that start can run again.
 */
package com.cytelix.piaoquanvideoplus.util.loginfo

import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Reads this process's device log (`logcat -v threadtime`) on a background thread and hands each
 * parsed line to the registered listeners. Where no logcat can be run, nothing is read.
 */
class LogInfoManager private constructor() {
    /**
     * Guarded by its own monitor. The reader calls a copy of the list, so a listener can register
     * during a callback.
     */
    private val listeners = ArrayList<(List<LogLine>) -> Unit>()
    private var process: Process? = null
    private var reader: Thread? = null

    fun registerListener(listener: (List<LogLine>) -> Unit) {
        synchronized(listeners) { listeners.add(listener) }
    }

    @Synchronized
    fun start() {
        if (reader != null) return
        reader = Thread({
            // runCatching absorbs a failed exec or a read error and ends the thread quietly.
            runCatching {
                val p = Runtime.getRuntime().exec(arrayOf("logcat", "-v", "threadtime"))
                process = p
                BufferedReader(InputStreamReader(p.inputStream)).useLines { lines ->
                    lines.forEach { text ->
                        val line = LogLine.parse(text) ?: return@forEach
                        // Listeners are copied under the lock and called outside it, so a slow
                        // listener never blocks registerListener.
                        synchronized(listeners) { listeners.toList() }.forEach { it(listOf(line)) }
                    }
                }
            }
        }, "LogInfoManager").apply { isDaemon = true; start() }
    }

    @Synchronized
    fun stop() {
        // Destroying the process closes its output, so the read loop ends, either at end of stream
        // or on an IOException that runCatching absorbs.
        process?.destroy()
        process = null
        reader = null
    }

    companion object {
        /**
         * Created on the first getInstance call. lazy's default mode lets only one thread create
         * it.
         */
        private val sInstance by lazy { LogInfoManager() }

        @JvmStatic
        fun getInstance(): LogInfoManager = sInstance
    }
}
