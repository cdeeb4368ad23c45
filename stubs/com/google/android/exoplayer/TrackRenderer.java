// Stand-in for ExoPlayer r1, which no registry serves.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
    public static final long UNKNOWN_TIME_US = -1;

    private final long durationUs;

    protected TrackRenderer(long durationUs) {
        this.durationUs = durationUs;
    }

    protected long getDurationUs() {
        return durationUs;
    }

    /** Воспроизведение началось (READY). */
    protected void onStarted() {
    }
}
