/*
 * Loads one bundled sound into a SoundPool when constructed and plays it on demand; failures
 * during setup are caught and printed, not thrown.
 */
package com.evrara.apm.configuration;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.evrara.apm.R;
import com.evrara.apmservices.compat.SdkCompat;

public class SoundPlayer {
    private SoundPool soundPool;
    private int soundId;

    public SoundPlayer(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            // Writes the notification volume back unchanged; flag 0 shows no volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentVolume, 0);

            soundPool = SdkCompat.createSoundPool(2, 0);
            // load works asynchronously, so a play call made before loading finishes may be
            // silent.
            soundId = soundPool.load(context, R.raw.apm_flag, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        // the pool is missing when initialisation failed
        if (soundPool == null) {
            return;
        }
        // Full volume on both channels, priority 0, no looping, normal speed.
        soundPool.play(soundId,
                1.0f /* leftVolume */,
                1.0f /* rightVolume */,
                0,
                0,
                1.0f /* rate */);
    }
}
