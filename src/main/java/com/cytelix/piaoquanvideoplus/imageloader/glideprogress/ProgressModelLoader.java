/*
 * Each fetcher opens an HttpURLConnection to the URL, fails on a non-2xx status, reads the whole
 * body into memory in 8 KB chunks while reporting the running total to the listener, and hands
 * Glide the bytes as a stream; cleanup disconnects, and the URL string serves as the cache id.
 */
package com.cytelix.piaoquanvideoplus.imageloader.glideprogress;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Glide 3 model loader for a URL that downloads the image itself and reports the bytes read to a
 * {@link ProgressUIListener}.
 */
public class ProgressModelLoader implements StreamModelLoader<String> {

    private final ProgressUIListener listener;

    public ProgressModelLoader(ProgressUIListener listener) {
        this.listener = listener;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private volatile boolean cancelled;
            // Set by loadData and read by cleanup; null if loadData never ran.
            private HttpURLConnection connection;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                connection = (HttpURLConnection) new URL(model).openConnection();
                int code = connection.getResponseCode();
                // Integer division keeps the status class: 204 gives 2 and passes, 304 gives 3 and
                // throws.
                if (code / 100 != 2) {
                    throw new java.io.IOException("Request failed " + code + ": " + model);
                }
                // -1 when the response has no Content-Length, passed to the listener unchanged.
                int total = connection.getContentLength();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // cancel is checked before each read, so a cancelled load stops after at most
                    // one more chunk and returns null.
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        if (listener != null) {
                            // Runs on the thread executing loadData, with the running total rather
                            // than the size of this chunk.
                            listener.update(out.size(), total);
                        }
                    }
                }
                return cancelled ? null : new ByteArrayInputStream(out.toByteArray());
            }

            @Override
            public void cleanup() {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            @Override
            public String getId() {
                return model;
            }

            @Override
            public void cancel() {
                cancelled = true;
            }
        };
    }
}
