/*
 * Logs player events to logcat, each with the milliseconds elapsed since startSession. It
 * implements all three Player listener interfaces, so one instance can be registered in each role.
 * Before startSession the base is 0, so the times count from boot.
 */
package ru.selreren.livetv_beta1.player;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.chunk.Format;

public class EventLogger implements Player.Listener, Player.InfoListener, Player.InternalErrorListener {
    private static final String TAG = "EventLogger";

    private long sessionStartTimeMs;

    public void startSession() {
        // elapsedRealtime is monotonic and keeps counting through device sleep.
        sessionStartTimeMs = SystemClock.elapsedRealtime();
    }

    public void endSession() {
        // Only logs the end. The base time is kept.
        log("end");
    }

    private void log(String event) {
        Log.d(TAG, event + " [" + (SystemClock.elapsedRealtime() - sessionStartTimeMs) + " ms]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        log("state " + state + ", playWhenReady " + playWhenReady);
    }

    @Override
    public void onError(Exception e) {
        log("playerFailed " + e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        log("videoSizeChanged " + width + "x" + height + ", " + pixelWidthHeightRatio);
    }

    @Override
    public void onVideoFormatEnabled(Format format) {
        // Reads the format's size. Player calls this only with a non-null format.
        log("videoFormat " + format.width + "x" + format.height);
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        log("rendererInitError " + e);
    }
}
