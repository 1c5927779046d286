/*
 * Stand-in for mobile-ffmpeg's MediaInformation (the library is not served): the streams and the length ffprobe found.
 */
package com.arthenica.mobileffmpeg;

import java.util.List;

public class MediaInformation {
    private final List<StreamInformation> streams;
    private final String duration;

    MediaInformation(List<StreamInformation> streams, String duration) {
        this.streams = streams;
        this.duration = duration;
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }

    /** the length in seconds as ffprobe gives it (e.g. "3.096000"), null when it has none */
    public String getDuration() {
        return duration;
    }
}
