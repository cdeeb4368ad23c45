// Stand-in for ExoPlayer r1, which no registry serves.
package com.google.android.exoplayer.audio;

import android.content.Intent;
import android.media.AudioManager;

import java.util.Arrays;

/** Кодировки и число каналов HDMI-аудио из рассылки о его подключении; без HDMI - стерео. */
public final class AudioCapabilities {
    private final int[] capabilities;

    /**
     * Unplugged or a null intent gives no encodings and 2 channels, whereas ExoPlayer's default
     * capabilities also list 16-bit PCM.
     */
    AudioCapabilities(Intent intent) {
        boolean plugged = intent != null && intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 1;
        int[] encodings = plugged ? intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS) : null;
        capabilities = encodings == null ? new int[1] : Arrays.copyOf(encodings, encodings.length + 1);
        Arrays.sort(capabilities, 0, capabilities.length - 1);
        capabilities[capabilities.length - 1] = plugged ? intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0) : 2;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AudioCapabilities && Arrays.equals(capabilities, ((AudioCapabilities) other).capabilities);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(capabilities);
    }
}
