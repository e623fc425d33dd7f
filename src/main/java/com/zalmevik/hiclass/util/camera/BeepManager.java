package com.zalmevik.hiclass.util.camera;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The scan screen's sound: its volume keys set the media volume, and close frees the tone
 * player when the screen stops.
 */
public class BeepManager {

    private ToneGenerator mToneGenerator;

    public BeepManager(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
        } catch (RuntimeException e) {
            // No audio output: the screen stays silent.
            mToneGenerator = null;
        }
    }

    public synchronized void close() {
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }
}
