/*
 * Stand-in for mobile-ffmpeg's StreamInformation (the library is not served): one stream of ffprobe's report.
 */
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class StreamInformation {
    private final JSONObject json;

    StreamInformation(JSONObject json) {
        this.json = json;
    }

    /** the sample rate as ffprobe gives it (e.g. "44100"), null for a stream without one */
    public String getSampleRate() {
        return json.has("sample_rate") ? json.optString("sample_rate") : null;
    }
}
