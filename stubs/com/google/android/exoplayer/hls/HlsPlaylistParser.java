// Stand-in for ExoPlayer r1, which no registry serves.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.trim().equals("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + connectionUrl);
        }
        Format format = null;
        long durationUs = 0;
        boolean ended = false;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            Matcher resolution = RESOLUTION.matcher(line);
            // Keeps only the first variant's RESOLUTION and skips the variant URIs, whereas
            // ExoPlayer builds a master playlist listing every variant.
            if (format == null && line.startsWith("#EXT-X-STREAM-INF:") && resolution.find()) {
                format = new Format(Integer.parseInt(resolution.group(1)), Integer.parseInt(resolution.group(2)));
            } else if (line.startsWith("#EXTINF:")) {
                try {
                    durationUs += (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000000);
                } catch (NumberFormatException e) {
                    throw new IOException("Bad #EXTINF: " + line);
                }
            } else if (line.equals("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        return new HlsPlaylist(format, ended ? durationUs : TrackRenderer.UNKNOWN_TIME_US);
    }
}
