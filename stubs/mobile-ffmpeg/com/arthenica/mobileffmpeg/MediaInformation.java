/*
 * Stand-in for mobile-ffmpeg's MediaInformation (the library is not served): the streams ffprobe found.
 */
package com.arthenica.mobileffmpeg;

import java.util.List;

public class MediaInformation {
    private final List<StreamInformation> streams;

    MediaInformation(List<StreamInformation> streams) {
        this.streams = streams;
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
