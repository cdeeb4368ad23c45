/*
 * Wraps an ExoPlayer with two renderer slots and reports playback state to listeners. prepare
 * marks the player as building, reports preparing and asks the RendererBuilder to build. The
 * builder then calls onRenderers, which prepares the ExoPlayer, or onRenderersError, which
 * notifies the error listeners and reports idle. While building, every ExoPlayer state is reported
 * as preparing, and report passes on only changes of state. release cancels the builder before
 * freeing the surface and the player.
 */
package ru.selreren.livetv_beta1.player;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.concurrent.CopyOnWriteArrayList;

public class Player implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener {
    public interface RendererBuilder {
        void buildRenderers(Player player);
        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(Format format);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    /**
     * Index of the video renderer in the array the builder passes.
     */
    private static final int TYPE_VIDEO = 0;

    private final RendererBuilder rendererBuilder;
    /**
     * Sized for two renderers, video and audio.
     */
    private final ExoPlayer player = ExoPlayer.Factory.newInstance(2);
    private final PlayerControl playerControl = new PlayerControl(player);
    /**
     * A Handler made without a looper binds to the thread that constructs the Player, which must
     * have a Looper. Renderer events and playlist callbacks arrive there.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Copy-on-write, so a listener may be added while others are being notified.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    /**
     * Starts at idle, so a first report of idle is not passed on.
     */
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean building; // рендереры строятся: для слушателей это подготовка
    private Format videoFormat;
    private Surface surface;

    public Player(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player.addListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setInternalErrorListener(InternalErrorListener internalErrorListener) {
        this.internalErrorListener = internalErrorListener;
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Format getFormat() {
        return videoFormat;
    }

    /**
     * Only stored. In this class it is used only by blockingClearSurface.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void blockingClearSurface() {
        if (surface != null) {
            // Releases the caller's Surface, which is unusable afterwards.
            surface.release();
            surface = null;
        }
    }

    public int getSelectedTrack(int type) {
        return player.getSelectedTrack(type);
    }

    public void setSelectedTrack(int type, int index) {
        player.setSelectedTrack(type, index);
    }

    public void setBackgrounded(boolean backgrounded) {
        // Foreground selects video track 0, and background disables video and then frees the
        // surface.
        setSelectedTrack(TYPE_VIDEO, backgrounded ? ExoPlayer.TRACK_DISABLED : 0);
        if (backgrounded) {
            blockingClearSurface();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void prepare() {
        building = true;
        // Reported before building starts, so listeners see preparing even if the builder calls
        // back at once.
        report(player.getPlayWhenReady(), ExoPlayer.STATE_PREPARING);
        rendererBuilder.buildRenderers(this);
    }

    public void release() {
        // Cancelling first keeps a late playlist callback from reaching onRenderers on a released
        // player.
        rendererBuilder.cancel();
        blockingClearSurface();
        player.release();
    }

    void onRenderers(TrackRenderer[] renderers, Format videoFormat) {
        // Cleared before prepare, so ExoPlayer's own states pass through from here on.
        building = false;
        this.videoFormat = videoFormat;
        if (videoFormat != null) {
            // infoListener must be set before a format arrives, or this throws
            // NullPointerException.
            infoListener.onVideoFormatEnabled(videoFormat);
        }
        player.prepare(renderers);
    }

    void onRenderersError(Exception e) {
        building = false;
        // internalErrorListener must be set before a build error, or this throws
        // NullPointerException.
        internalErrorListener.onRendererInitializationError(e);
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        // After an error the state goes from preparing to idle and is reported once.
        report(player.getPlayWhenReady(), ExoPlayer.STATE_IDLE);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // While building, for example, an ExoPlayer idle is reported as preparing. That equals the
        // last report, so nothing is sent.
        report(playWhenReady, building ? ExoPlayer.STATE_PREPARING : playbackState);
    }

    // пауза и пуск состояние не меняют
    private void report(boolean playWhenReady, int playbackState) {
        if (lastReportedPlaybackState != playbackState) {
            lastReportedPlaybackState = playbackState;
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }
}
