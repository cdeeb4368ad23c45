/*
 * Loads the HLS playlist at url once, then builds a video and an audio renderer from it and passes
 * them to the Player, or reports the load error. The callbacks run on the looper of the player's
 * main handler.
 */
package ru.selreren.livetv_beta1.player;

import android.content.Context;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

public class HlsRendererBuilder implements Player.RendererBuilder {
    private final String userAgent;
    private final String url;
    /**
     * Set by cancel and never reset. From then on, every result is dropped, including results of
     * later buildRenderers calls.
     */
    private boolean canceled;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(final Player player) {
        // The load starts here, and cancel only stops its result from being delivered.
        new ManifestFetcher<>(url, userAgent, new HlsPlaylistParser()).singleLoad(
                player.getMainHandler().getLooper(), new ManifestFetcher.ManifestCallback<HlsPlaylist>() {
                    @Override
                    public void onSingleManifest(HlsPlaylist playlist) {
                        if (!canceled) {
                            // The video renderer reports through the player's main handler to the
                            // Player, which implements its event listener.
                            TrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(playlist.format,
                                    playlist.durationUs, player.getMainHandler(), player);
                            TrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(playlist.durationUs);
                            // Video goes first, at index 0, which matches Player's TYPE_VIDEO.
                            player.onRenderers(new TrackRenderer[]{videoRenderer, audioRenderer}, playlist.format);
                        }
                    }

                    @Override
                    public void onSingleManifestError(IOException e) {
                        if (!canceled) {
                            player.onRenderersError(e);
                        }
                    }
                });
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
