// Stand-in for ExoPlayer r1, which no registry serves.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;

public class HlsPlaylist {
    /** RESOLUTION первого варианта, null если не указан. */
    public final Format format;
    /** Сумма #EXTINF при #EXT-X-ENDLIST, иначе TrackRenderer.UNKNOWN_TIME_US (эфир). */
    public final long durationUs;

    HlsPlaylist(Format format, long durationUs) {
        this.format = format;
        this.durationUs = durationUs;
    }
}
