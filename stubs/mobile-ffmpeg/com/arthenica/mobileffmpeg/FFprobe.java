/*
 * Stand-in for mobile-ffmpeg's FFprobe (the library is not served): runs Debian's `ffprobe` on the file and
 * reads its JSON report.
 */
package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FFprobe {

    /** The streams of the media at path, or null when ffprobe can't read it. */
    public static MediaInformation getMediaInformation(final String path) {
        try {
            // Only -show_streams is asked for, so no format section or duration is read, which
            // mobile-ffmpeg's MediaInformation also gives.
            Process process = new ProcessBuilder("ffprobe", "-v", "quiet", "-print_format", "json", "-show_streams", path)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            }
            if (process.waitFor() != 0) return null;
            JSONArray streams = new JSONObject(out.toString(StandardCharsets.UTF_8.name())).optJSONArray("streams");
            List<StreamInformation> list = new ArrayList<>();
            if (streams != null) {
                for (int i = 0; i < streams.length(); i++) {
                    list.add(new StreamInformation(streams.getJSONObject(i)));
                }
            }
            return new MediaInformation(list);
        } catch (Exception e) {
            return null;
        }
    }
}
