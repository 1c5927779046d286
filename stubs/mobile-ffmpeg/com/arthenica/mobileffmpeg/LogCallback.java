/*
 * Stand-in for mobile-ffmpeg's LogCallback (the library is not served): receives each line ffmpeg prints.
 */
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
