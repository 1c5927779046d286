/*
 * Splits a threadtime line into timestamp, level letter, tag and message with one regex, and maps
 * the letter to the priority constants of android.util.Log.
 */
package com.cytelix.piaoquanvideoplus.util.loginfo

import android.util.Log

/**
 * One line of the device log in logcat's threadtime format:
 * "12-14 12:00:00.123  1234  5678 E TAG: message".
 */
class LogLine(val timestamp: String, val logLevel: Int, val tag: String, val logOutput: String) {
    companion object {
        /**
         * Group 1 is the date and time, group 2 the level letter, group 3 the tag up to any spaces
         * before the first ": ", and group 4 the rest. The pid and tid are matched but not kept,
         * so the example gives tag TAG and message "message".
         */
        private val THREADTIME = Regex("""^(\d\d-\d\d \d\d:\d\d:\d\d\.\d+)\s+\d+\s+\d+\s+([VDIWEF])\s+(.*?)\s*: (.*)$""")

        /**
         * Null for a line that isn't a log entry (e.g. logcat's "--------- beginning of" separators).
         */
        fun parse(line: String): LogLine? {
            val m = THREADTIME.find(line) ?: return null
            // The regex admits only V, D, I, W, E and F, so the else branch is reached only by F.
            val level = when (m.groupValues[2]) {
                "V" -> Log.VERBOSE
                "D" -> Log.DEBUG
                "I" -> Log.INFO
                "W" -> Log.WARN
                "E" -> Log.ERROR
                else -> Log.ASSERT
            }
            return LogLine(m.groupValues[1], level, m.groupValues[3], m.groupValues[4])
        }
    }
}
