// Stand-in for ExoPlayer r1, which no registry serves: loads the manifest over HTTP off the calling
// thread and answers on the given looper.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ManifestFetcher<T> {
    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);
        void onSingleManifestError(IOException e);
    }

    private final String manifestUri;
    private final String userAgent;
    private final UriLoadable.Parser<T> parser;

    public ManifestFetcher(String manifestUri, String userAgent, UriLoadable.Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.userAgent = userAgent;
        this.parser = parser;
    }

    public void singleLoad(Looper callbackLooper, ManifestCallback<T> callback) {
        Handler handler = new Handler(callbackLooper);
        new Thread(() -> {
            try {
                // No timeouts are set, so a stalled server blocks this thread indefinitely;
                // ExoPlayer's HTTP source defaults to 8-second connect and read timeouts.
                HttpURLConnection connection = (HttpURLConnection) new URL(manifestUri).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("Response code " + connection.getResponseCode() + ": " + manifestUri);
                }
                try (InputStream inputStream = connection.getInputStream()) {
                    T manifest = parser.parse(manifestUri, inputStream);
                    handler.post(() -> callback.onSingleManifest(manifest));
                }
            } catch (IOException e) {
                handler.post(() -> callback.onSingleManifestError(e));
            }
        }).start();
    }
}
