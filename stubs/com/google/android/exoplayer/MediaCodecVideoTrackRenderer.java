// Stand-in for ExoPlayer r1, which no registry serves. Decoding is a device and is not rebuilt: the
// size reported is the one the playlist declares.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.chunk.Format;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public interface EventListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final Format format;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public MediaCodecVideoTrackRenderer(Format format, long durationUs, Handler eventHandler, EventListener eventListener) {
        super(durationUs);
        this.format = format;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected void onStarted() {
        if (format != null) {
            // Rotation 0 and pixel ratio 1 are fixed. ExoPlayer reports the decoder's values.
            eventHandler.post(() -> eventListener.onVideoSizeChanged(format.width, format.height, 0, 1f));
        }
    }
}
