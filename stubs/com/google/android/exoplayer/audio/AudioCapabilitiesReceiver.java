// Stand-in for ExoPlayer r1, which no registry serves.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/** Сообщает, когда с подключением HDMI изменились возможности аудиовыхода. */
public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final BroadcastReceiver receiver;
    private AudioCapabilities audioCapabilities;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AudioCapabilities newAudioCapabilities = new AudioCapabilities(intent);
                if (!newAudioCapabilities.equals(audioCapabilities)) {
                    audioCapabilities = newAudioCapabilities;
                    listener.onAudioCapabilitiesChanged(newAudioCapabilities);
                }
            }
        };
    }

    /**
     * Registers on every API level and returns nothing, unlike ExoPlayer, which registers only
     * from API 21 and returns the current capabilities.
     */
    public void register() {
        audioCapabilities = new AudioCapabilities(
                context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
