// Stand-in for ExoPlayer r1, which no registry serves. Decoding is a device and is not rebuilt: the
// state sequence, playWhenReady, the selected tracks and the end of a finite playlist are kept here.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    int TRACK_DISABLED = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    void addListener(Listener listener);
    void prepare(TrackRenderer... renderers);
    void setSelectedTrack(int rendererIndex, int trackIndex);
    int getSelectedTrack(int rendererIndex);
    void setPlayWhenReady(boolean playWhenReady);
    boolean getPlayWhenReady();
    void release();
}

/** Плеер: состояния PREPARING, BUFFERING, READY и ENDED после длительности конечного плейлиста. */
final class ExoPlayerImpl implements ExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final int[] selectedTracks;
    private boolean playWhenReady;

    ExoPlayerImpl(int rendererCount) {
        selectedTracks = new int[rendererCount];
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        // Reports a fixed run of states with no loading at all, unlike ExoPlayer; ENDED follows
        // the longest renderer duration, e.g. 90000000 µs posts it after 90000 ms, and never comes
        // when every duration is unknown.
        report(STATE_PREPARING);
        handler.post(() -> report(STATE_BUFFERING));
        handler.post(() -> {
            report(STATE_READY);
            long durationUs = TrackRenderer.UNKNOWN_TIME_US;
            for (TrackRenderer renderer : renderers) {
                renderer.onStarted();
                durationUs = Math.max(durationUs, renderer.getDurationUs());
            }
            if (durationUs != TrackRenderer.UNKNOWN_TIME_US) {
                handler.postDelayed(() -> report(STATE_ENDED), durationUs / 1000);
            }
        });
    }

    private void report(int state) {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Listeners are not notified here, unlike ExoPlayer, which calls onPlayerStateChanged when
        // playWhenReady changes.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
