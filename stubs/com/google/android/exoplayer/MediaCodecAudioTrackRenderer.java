// Stand-in for ExoPlayer r1, which no registry serves.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public MediaCodecAudioTrackRenderer(long durationUs) {
        super(durationUs);
    }
}
