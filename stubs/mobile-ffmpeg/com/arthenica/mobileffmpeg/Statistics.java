/*
 * Stand-in for mobile-ffmpeg's Statistics (the library is not served): the progress read from one of
 * ffmpeg's `frame=... time=...` lines.
 */
package com.arthenica.mobileffmpeg;

public class Statistics {
    /**
     * Unlike mobile-ffmpeg's Statistics, only the time is kept.
     */
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** position reached in the output, in milliseconds */
    public int getTime() {
        return time;
    }
}
