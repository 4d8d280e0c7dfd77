/*
 * Builds a SoundPool with the Lollipop builder API, tagging its audio as notification usage with a
 * music content type.
 */
package com.evrara.apmservices.compat.sound;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SoundPools {

    /**
     * maxStreams caps how many sounds can play at once, and the builder rejects values below one.
     */
    public static SoundPool createSoundPool(int maxStreams) {

        AudioAttributes audioAttr  = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        return new SoundPool.Builder()
                .setMaxStreams(maxStreams)
                .setAudioAttributes(audioAttr)
                .build();
    }


}
