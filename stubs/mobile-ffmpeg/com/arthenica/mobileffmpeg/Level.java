/*
 * Stand-in for mobile-ffmpeg's Level (the library is not served): ffmpeg's log levels.
 */
package com.arthenica.mobileffmpeg;

public enum Level {
    AV_LOG_QUIET, AV_LOG_PANIC, AV_LOG_FATAL, AV_LOG_ERROR, AV_LOG_WARNING, AV_LOG_INFO, AV_LOG_VERBOSE, AV_LOG_DEBUG, AV_LOG_TRACE;

    /** the level named as ffmpeg prints it with `-loglevel level+...`, e.g. "error" */
    static Level from(String name) {
        return valueOf("AV_LOG_" + name.toUpperCase(java.util.Locale.ROOT));
    }
}
